// murata コンポーネントフレームワークの代替（stand-in）：welrenor が実装・呼び出すメンバーのみ
package murata.co.component.transaction;

import java.util.List;

import murata.co.component.Cursor;

/**
 * 検索
 */
public interface Query {

	/**
	 * クローズ
	 */
	void close();

	/**
	 * @return SQL
	 */
	String getQuery();

	/**
	 * 検索を実行
	 * @param param パラメータ（null：なし、Object[]：順に、その他：1つ）
	 * @return 行（列ラベルと値のマップ）の一覧
	 */
	List perform(Object param);

	/**
	 * 検索結果のカーソルを取得
	 * @param param パラメータ
	 * @return カーソル
	 */
	Cursor scroll(Object param);

	/**
	 * @param fetchSize フェッチサイズ
	 */
	void setFetchSize(int fetchSize);

	/**
	 * @param query SQL
	 */
	void setQuery(String query);

	/**
	 * 1行を検索
	 * @param parameterObject パラメータ
	 * @return 行、無い場合：null
	 */
	Object uniqueResult(Object parameterObject);
}
