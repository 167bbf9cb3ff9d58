// murata コンポーネントフレームワークの代替（stand-in）：ResultSet 上の Cursor
package murata.co.component;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class JdbcCursor implements Cursor {

	/** 結果セット */
	private ResultSet resultSet;

	/** 現在行を読み込み済みか */
	private boolean fetched;

	/** 現在行の有無 */
	private boolean exists;

	/**
	 * コンストラクタ
	 * @param resultSet 結果セット
	 */
	public JdbcCursor(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#close()
	 */
	public void close() {
		try {
			// 文をクローズすると結果セットもクローズされる
			resultSet.getStatement().close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#hasNext()
	 */
	public boolean hasNext() {
		try {
			if (!fetched) {
				exists = resultSet.next();
				fetched = true;
			}
			return exists;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#next()
	 */
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		fetched = false;
		return row(resultSet);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#scroll(int)
	 */
	public boolean scroll(int row) {
		try {
			exists = resultSet.absolute(row);
			fetched = true;
			return exists;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 現在行を列ラベルと値のマップ（列順）にする
	 * @param resultSet 結果セット
	 * @return 行
	 */
	public static Map row(ResultSet resultSet) {
		try {
			ResultSetMetaData meta = resultSet.getMetaData();
			Map row = new LinkedHashMap();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), resultSet.getObject(i));
			}
			return row;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
