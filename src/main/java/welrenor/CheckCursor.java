package welrenor;

import murata.co.component.Cursor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a Cursor and keeps the file and line where it was created, so display() can report cursors
 * that were never closed.
 */
public class CheckCursor implements Cursor {

	private static Log log = LogFactory.getLog(CheckCursor.class);

	/** ファイル名 */
	public String fileName;

	/** 行番号 */
	public int lineNumber;

	/** 本体 */
	public Cursor cursor;

	/**
	 * コンストラクタ
	 * @param fileName ファイル名
	 * @param lineNumber 行番号
	 * @param cursor 本体
	 */
	public CheckCursor(String fileName, int lineNumber, Cursor cursor) {
		log.info("★★★Cursorの生成：ファイル=" + fileName + " / 行数=" + lineNumber + "★★★");
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.cursor = cursor;
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#close()
	 */
	public void close() {
		// Nulling the delegate after close makes a second close a no-op, and isClosed() reads this
		// as closed.
		if (cursor != null) {
			log.info("☆☆☆Cursor.close()：ファイル=" + fileName + " / 行数=" + lineNumber
					+ "☆☆☆");
			cursor.close();
			cursor = null;
		}
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#hasNext()
	 */
	public boolean hasNext() {
		return this.cursor.hasNext();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#next()
	 */
	public Object next() {
		return this.cursor.next();
	}

	/* (非 Javadoc)
	 * @see murata.co.component.Cursor#scroll(int)
	 */
	public boolean scroll(int row) {
		return this.cursor.scroll(row);
	}

	/**
	 * リソースのクローズ状態
	 * @return クローズしている場合：true
	 */
	public boolean isClosed() {
		if (this.cursor == null) {
			return true;
		} else {
			return false;
		}
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[Cursor] fileName=" + fileName + " / lineNumber=" + lineNumber;
	}
}
