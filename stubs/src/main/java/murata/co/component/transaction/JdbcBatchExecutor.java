// murata コンポーネントフレームワークの代替（stand-in）：java.sql.Connection 上の BatchExecutor（Executor を兼ねる）
package murata.co.component.transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JdbcBatchExecutor extends JdbcStatement implements BatchExecutor {

	/** 自動コミットの実行回数間隔 */
	private int autoCommitIntervalCount;

	/** 自動コミットのミリ秒間隔 */
	private long autoCommitIntervalMillis;

	/** 自動フラッシュの有無 */
	private boolean autoFlushEnabled;

	/** 自動フラッシュの件数 */
	private int autoFlushThreshold;

	/** バッチ中の実行件数 */
	private int executionCountBeforeAutoFlush;

	/** 前回コミット後の実行回数 */
	private int executionCountSinceCommit;

	/** 前回コミット時刻 */
	private long lastCommitMillis = System.currentTimeMillis();

	/**
	 * コンストラクタ
	 * @param connection 接続
	 * @param query SQL
	 */
	public JdbcBatchExecutor(Connection connection, String query) {
		super(connection, query);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#txExecute(java.lang.Object)
	 */
	public int txExecute(Object param) {
		try {
			PreparedStatement prepared = prepare(param);
			int count = 0;
			if (autoFlushEnabled) {
				prepared.addBatch();
				if (++executionCountBeforeAutoFlush >= autoFlushThreshold) {
					flush();
				}
			} else {
				count = prepared.executeUpdate();
			}
			executionCountSinceCommit++;
			if ((autoCommitIntervalCount > 0 && executionCountSinceCommit >= autoCommitIntervalCount)
					|| (autoCommitIntervalMillis > 0 && System.currentTimeMillis()
							- lastCommitMillis >= autoCommitIntervalMillis)) {
				commit();
			}
			return count;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#flush()
	 */
	public int[] flush() {
		try {
			int[] counts = executionCountBeforeAutoFlush == 0 ? new int[0]
					: statement.executeBatch();
			executionCountBeforeAutoFlush = 0;
			return counts;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#commit()
	 */
	public void commit() {
		flush();
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		executionCountSinceCommit = 0;
		lastCommitMillis = System.currentTimeMillis();
	}

	public int getAutoCommitIntervalCount() {
		return autoCommitIntervalCount;
	}

	public void setAutoCommitIntervalCount(int autoCommitIntervalCount) {
		this.autoCommitIntervalCount = autoCommitIntervalCount;
	}

	public long getAutoCommitIntervalMillis() {
		return autoCommitIntervalMillis;
	}

	public void setAutoCommitIntervalMillis(long autoCommitIntervalMillis) {
		this.autoCommitIntervalMillis = autoCommitIntervalMillis;
	}

	public int getAutoFlushThreshold() {
		return autoFlushThreshold;
	}

	public void setAutoFlushThreshold(int autoFlushThreshold) {
		this.autoFlushThreshold = autoFlushThreshold;
	}

	public int getExecutionCountBeforeAutoFlush() {
		return executionCountBeforeAutoFlush;
	}

	public boolean isAutoFlushEnabled() {
		return autoFlushEnabled;
	}

	public void setAutoFlushEnabled(boolean autoFlushEnabled) {
		this.autoFlushEnabled = autoFlushEnabled;
	}
}
