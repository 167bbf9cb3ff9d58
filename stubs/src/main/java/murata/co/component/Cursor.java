// murata コンポーネントフレームワークの代替（stand-in）：welrenor が実装・呼び出すメンバーのみ
package murata.co.component;

/**
 * カーソル
 */
public interface Cursor {

	/**
	 * クローズ
	 */
	void close();

	/**
	 * 次の行の有無
	 * @return 次の行がある場合：true
	 */
	boolean hasNext();

	/**
	 * 次の行
	 * @return 行
	 */
	Object next();

	/**
	 * 指定行へ移動
	 * @param row 行（1から）
	 * @return 行が存在する場合：true
	 */
	boolean scroll(int row);
}
