// murata コンポーネントフレームワークの代替（stand-in）：JdbcQuery と JdbcBatchExecutor に共通の、接続・SQL・文の保持
package murata.co.component.transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

abstract class JdbcStatement {

	/** 接続 */
	protected Connection connection;

	/** SQL */
	private String query;

	/** 使い回す文 */
	protected PreparedStatement statement;

	/**
	 * コンストラクタ
	 * @param connection 接続
	 * @param query SQL
	 */
	JdbcStatement(Connection connection, String query) {
		this.connection = connection;
		this.query = query;
	}

	/**
	 * 保持している文をクローズ
	 */
	public void close() {
		try {
			if (statement != null) {
				statement.close();
				statement = null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return SQL
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query SQL（保持している文はクローズする）
	 */
	public void setQuery(String query) {
		close();
		this.query = query;
	}

	/**
	 * 使い回す文を（無ければ作成して）パラメータを設定
	 * @param param パラメータ（null：なし、Object[]：順に、その他：1つ）
	 * @return 文
	 * @throws SQLException 作成・設定できない場合
	 */
	protected PreparedStatement prepare(Object param) throws SQLException {
		if (statement == null) {
			statement = connection.prepareStatement(query);
		}
		return bind(statement, param);
	}

	/**
	 * パラメータを設定
	 * @param statement 文
	 * @param param パラメータ（null：なし、Object[]：順に、その他：1つ）
	 * @return 文
	 * @throws SQLException 設定できない場合
	 */
	static PreparedStatement bind(PreparedStatement statement, Object param)
			throws SQLException {
		Object[] params = param == null ? new Object[0]
				: param instanceof Object[] ? (Object[]) param : new Object[] { param };
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
