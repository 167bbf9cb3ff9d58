package welrenor;

import java.util.List;

import murata.co.component.Cursor;
import murata.co.component.transaction.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a Query with the file and line of its creating call. The agent records each instance in
 * queryList.
 */
public class CheckQuery implements Query {

	private static Log log = LogFactory.getLog(CheckQuery.class);

	/** ファイル名 */
	public String fileName;

	/** 行番号 */
	public int lineNumber;

	/** 本体 */
	public Query query;

	/**
	 * コンストラクタ
	 * @param fileName ファイル名
	 * @param lineNumber 行番号
	 * @param query 本体
	 */
	public CheckQuery(String fileName, int lineNumber, Query query) {
		log.info("★★★Queryの生成：ファイル=" + fileName + " / 行数=" + lineNumber + "★★★");
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.query = query;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#close()
	 */
	public void close() {
		// Nulling query marks the wrapper closed for isClosed() and makes later close calls
		// no-ops.
		if (query != null) {
			log.info("☆☆☆Query.close()：ファイル=" + fileName + " / 行数=" + lineNumber
					+ "☆☆☆");
			query.close();
			query = null;
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#getQuery()
	 */
	public String getQuery() {
		return query.getQuery();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#perform(java.lang.Object)
	 */
	public List perform(Object param) {
		return query.perform(param);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#scroll(java.lang.Object)
	 */
	public Cursor scroll(Object param) {
		// The agent only rewrites calls on classes whose name ends in DAC, so it never sees
		// Query.scroll. Cursors from it are wrapped and registered here instead, tagged with this
		// query's file and line.
		CheckCursor _cursor = new CheckCursor(fileName, lineNumber, query
				.scroll(param));
		CloseCheckAgent.cursorList.add(_cursor);
		return _cursor;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#setFetchSize(int)
	 */
	public void setFetchSize(int fetchSize) {
		// 本体へは委譲しない
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#setQuery(java.lang.String)
	 */
	public void setQuery(String query) {
		this.query.setQuery(query);
	}

	/* (非 Javadoc)
	 * @see murata.co.component.transaction.Query#uniqueResult(java.lang.Object)
	 */
	public Object uniqueResult(Object parameterObject) {
		return query.uniqueResult(parameterObject);
	}

	/**
	 * リソースのクローズ状態
	 * @return クローズしている場合：true
	 */
	public boolean isClosed() {
		if (this.query == null) {
			return true;
		} else {
			return false;
		}
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[Query] fileName=" + fileName + " / lineNumber=" + lineNumber;
	}
}
