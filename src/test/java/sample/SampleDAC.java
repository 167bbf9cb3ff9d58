package sample;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import murata.co.component.Cursor;
import murata.co.component.transaction.BatchExecutor;
import murata.co.component.transaction.Executor;
import murata.co.component.transaction.JdbcBatchExecutor;
import murata.co.component.transaction.JdbcQuery;
import murata.co.component.transaction.Query;

/**
 * チェック対象のサンプル：H2 インメモリDBの DAC
 */
public class SampleDAC {

	/** 接続 */
	private Connection connection;

	/**
	 * コンストラクタ
	 * @throws SQLException 接続できない場合
	 */
	public SampleDAC() throws SQLException {
		// Named in-memory H2 database; it lives while this connection is open, so all resources
		// from one SampleDAC see the same tables.
		connection = DriverManager.getConnection("jdbc:h2:mem:sample");
		// With auto-commit off, inserts and updates persist only through the commit calls in
		// SampleMain.
		connection.setAutoCommit(false);
	}

	/**
	 * @param sql SQL
	 * @return Query
	 */
	public Query getQuery(String sql) {
		return new JdbcQuery(connection, sql);
	}

	/**
	 * @param sql SQL
	 * @return Cursor
	 */
	public Cursor getCursor(String sql) {
		// The JdbcQuery is not kept; callers can close only the returned Cursor.
		return new JdbcQuery(connection, sql).scroll(null);
	}

	/**
	 * @param sql SQL
	 * @return Executor
	 */
	public Executor getExecutor(String sql) {
		return new JdbcBatchExecutor(connection, sql);
	}

	/**
	 * @param sql SQL
	 * @param threshold 自動フラッシュの件数
	 * @return BatchExecutor
	 */
	public BatchExecutor getBatchExecutor(String sql, int threshold) {
		BatchExecutor executor = new JdbcBatchExecutor(connection, sql);
		executor.setAutoFlushEnabled(true);
		executor.setAutoFlushThreshold(threshold);
		return executor;
	}
}
