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

public class JdbcQuery extends JdbcStatement implements Query {

	/** フェッチサイズ */
	private int fetchSize;

	/**
	 * コンストラクタ
	 * @param connection 接続
	 * @param query SQL
	 */
	public JdbcQuery(Connection connection, String query) {
		super(connection, query);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#perform(java.lang.Object)
	 */
	public List perform(Object param) {
		try {
			ResultSet resultSet = prepare(param).executeQuery();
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
			PreparedStatement scrollStatement = connection.prepareStatement(getQuery(),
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
	 * @see murata.co.component.transaction.Query#uniqueResult(java.lang.Object)
	 */
	public Object uniqueResult(Object parameterObject) {
		List list = perform(parameterObject);
		return list.isEmpty() ? null : list.get(0);
	}
}
