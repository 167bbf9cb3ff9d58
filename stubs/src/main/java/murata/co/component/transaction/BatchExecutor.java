// murata コンポーネントフレームワークの代替（stand-in）：welrenor が実装・呼び出すメンバーのみ
package murata.co.component.transaction;

/**
 * バッチ更新
 */
public interface BatchExecutor extends Executor {

	/**
	 * @return 自動フラッシュの件数
	 */
	int getAutoFlushThreshold();

	/**
	 * @return 自動フラッシュ前（バッチ中）の実行件数
	 */
	int getExecutionCountBeforeAutoFlush();

	/**
	 * @return 自動フラッシュする場合：true
	 */
	boolean isAutoFlushEnabled();

	/**
	 * @param autoFlushEnabled 自動フラッシュする場合：true
	 */
	void setAutoFlushEnabled(boolean autoFlushEnabled);

	/**
	 * @param autoFlushThreshold 自動フラッシュの件数
	 */
	void setAutoFlushThreshold(int autoFlushThreshold);
}
