// murata コンポーネントフレームワークの代替（stand-in）：java.sql.Connection 上の Query
package murata.co.component.transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import murata.co.component.Cursor;
import murata.co.component.JdbcCursor;

public class JdbcQuery implements Query {

	/** 接続 */
	private Connection connection;

	/** SQL */
	private String query;

	/** フェッチサイズ */
	private int fetchSize;

	/** perform/uniqueResult の文 */
	private PreparedStatement statement;

	/**
	 * コンストラクタ
	 * @param connection 接続
	 * @param query SQL
	 */
	public JdbcQuery(Connection connection, String query) {
		this.connection = connection;
		this.query = query;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#close()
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

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#getQuery()
	 */
	public String getQuery() {
		return query;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#perform(java.lang.Object)
	 */
	public List perform(Object param) {
		try {
			if (statement == null) {
				statement = connection.prepareStatement(query);
			}
			ResultSet resultSet = bind(statement, param).executeQuery();
			List list = new ArrayList();
			while (resultSet.next()) {
				list.add(JdbcCursor.row(resultSet));
			}
			resultSet.close();
			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#scroll(java.lang.Object)
	 */
	public Cursor scroll(Object param) {
		try {
			PreparedStatement scrollStatement = connection.prepareStatement(query,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			scrollStatement.setFetchSize(fetchSize);
			return new JdbcCursor(bind(scrollStatement, param).executeQuery());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#setFetchSize(int)
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#setQuery(java.lang.String)
	 */
	public void setQuery(String query) {
		close();
		this.query = query;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#uniqueResult(java.lang.Object)
	 */
	public Object uniqueResult(Object parameterObject) {
		List list = perform(parameterObject);
		return list.isEmpty() ? null : list.get(0);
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
