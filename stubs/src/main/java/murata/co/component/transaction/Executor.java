// murata コンポーネントフレームワークの代替（stand-in）：welrenor が実装・呼び出すメンバーのみ
package murata.co.component.transaction;

/**
 * 更新
 */
public interface Executor {

	/**
	 * クローズ
	 */
	void close();

	/**
	 * コミット
	 */
	void commit();

	/**
	 * バッチを実行
	 * @return 更新件数
	 */
	int[] flush();

	/**
	 * @return 自動コミットの実行回数間隔（0：しない）
	 */
	int getAutoCommitIntervalCount();

	/**
	 * @param autoCommitIntervalCount 自動コミットの実行回数間隔（0：しない）
	 */
	void setAutoCommitIntervalCount(int autoCommitIntervalCount);

	/**
	 * @return 自動コミットのミリ秒間隔（0：しない）
	 */
	long getAutoCommitIntervalMillis();

	/**
	 * @param autoCommitIntervalMillis 自動コミットのミリ秒間隔（0：しない）
	 */
	void setAutoCommitIntervalMillis(long autoCommitIntervalMillis);

	/**
	 * @return SQL
	 */
	String getQuery();

	/**
	 * @param query SQL
	 */
	void setQuery(String query);

	/**
	 * 更新を実行
	 * @param param パラメータ（null：なし、Object[]：順に、その他：1つ）
	 * @return 更新件数（バッチに加えた場合：0）
	 */
	int txExecute(Object param);
}
