package welrenor;

import murata.co.component.transaction.BatchExecutor;
import murata.co.component.transaction.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps an Executor and keeps the file and line of the call that created it. The agent adds every
 * instance to executorList so display() can check it.
 */
public class CheckExecutor implements BatchExecutor {

	private static Log log = LogFactory.getLog(CheckExecutor.class);

	/** 本体 */
	public Executor executor;

	/** ファイル名 */
	public String fileName;

	/** 行番号 */
	public int lineNumber;

	/**
	 * コンストラクタ
	 * @param fileName ファイル名
	 * @param lineNumber 行番号
	 * @param executor 本体
	 */
	public CheckExecutor(String fileName, int lineNumber, Executor executor) {
		log.info("★★★Executorの生成：ファイル=" + fileName + " / 行数=" + lineNumber
				+ "★★★");
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.executor = executor;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#flush()
	 */
	public int[] flush() {
		// The field is typed Executor because the agent wraps calls returning either Executor or
		// BatchExecutor. The batch-only methods below therefore cast it to BatchExecutor.
		return executor.flush();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#getAutoFlushThreshold()
	 */
	public int getAutoFlushThreshold() {
		return ((BatchExecutor) executor).getAutoFlushThreshold();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#getExecutionCountBeforeAutoFlush()
	 */
	public int getExecutionCountBeforeAutoFlush() {
		return ((BatchExecutor) executor).getExecutionCountBeforeAutoFlush();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#isAutoFlushEnabled()
	 */
	public boolean isAutoFlushEnabled() {
		return ((BatchExecutor) executor).isAutoFlushEnabled();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#setAutoFlushEnabled(boolean)
	 */
	public void setAutoFlushEnabled(boolean autoFlushEnabled) {
		((BatchExecutor) executor).setAutoFlushEnabled(autoFlushEnabled);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.BatchExecutor#setAutoFlushThreshold(int)
	 */
	public void setAutoFlushThreshold(int autoFlushThreshold) {
		((BatchExecutor) executor).setAutoFlushThreshold(autoFlushThreshold);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#close()
	 */
	public void close() {
		// After close the delegate is null. A repeated close then only logs once, and isClosed()
		// returns true from then on.
		if (executor != null) {
			log.info("☆☆☆Executor.close()：ファイル=" + fileName + " / 行数=" + lineNumber
					+ "☆☆☆");
			executor.close();
			executor = null;
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#commit()
	 */
	public void commit() {
		// Other calls go straight to the delegate with no closed check or logging. Only creation
		// and close are tracked.
		executor.commit();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#getAutoCommitIntervalCount()
	 */
	public int getAutoCommitIntervalCount() {
		return executor.getAutoCommitIntervalCount();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#getAutoCommitIntervalMillis()
	 */
	public long getAutoCommitIntervalMillis() {
		return executor.getAutoCommitIntervalMillis();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#getQuery()
	 */
	public String getQuery() {
		return executor.getQuery();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#setAutoCommitIntervalCount(int)
	 */
	public void setAutoCommitIntervalCount(int autoCommitIntervalCount) {
		executor.setAutoCommitIntervalCount(autoCommitIntervalCount);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#setAutoCommitIntervalMillis(long)
	 */
	public void setAutoCommitIntervalMillis(long autoCommitIntervalMillis) {
		executor.setAutoCommitIntervalMillis(autoCommitIntervalMillis);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#setQuery(java.lang.String)
	 */
	public void setQuery(String query) {
		executor.setQuery(query);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Executor#txExecute(java.lang.Object)
	 */
	public int txExecute(Object param) {
		return executor.txExecute(param);
	}

	/**
	 * リソースのクローズ状態
	 * @return クローズしている場合：true
	 */
	public boolean isClosed() {
		// Closed means close() ran on this wrapper. It reads only the local field, not the state
		// of the wrapped executor.
		if (this.executor == null) {
			return true;
		} else {
			return false;
		}
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[Executor] fileName=" + fileName + " / lineNumber=" + lineNumber;
	}

}
