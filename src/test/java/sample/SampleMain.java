/*
 * Builds an item table in in-memory H2 through SampleDAC, batch-inserts, updates and reads it back
 * in several ways, and prints each result. The four resources marked 閉じない are left open on
 * purpose, for the close-check agent to report.
 */
package sample;

import java.sql.SQLException;

import murata.co.component.Cursor;
import murata.co.component.transaction.BatchExecutor;
import murata.co.component.transaction.Executor;
import murata.co.component.transaction.Query;

/**
 * チェック対象のサンプル：一部のリソースをわざと閉じない
 */
public class SampleMain {

	/**
	 * DAC から受け取ったリソースで表を作成・更新・検索する
	 * @throws SQLException 接続できない場合
	 */
	public static void run() throws SQLException {
		SampleDAC dac = new SampleDAC();
		Executor create = dac.getExecutor("create table item(id int primary key, name varchar(20))");
		create.txExecute(null);
		create.close();
		// With a threshold of 2, the first two inserts are batched and flushed on the second call.
		// The third waits for commit, and every call returns 0.
		BatchExecutor insert = dac.getBatchExecutor("insert into item values(?, ?)", 2);
		insert.txExecute(new Object[] { 1, "りんご" });
		insert.txExecute(new Object[] { 2, "みかん" });
		insert.txExecute(new Object[] { 3, "ぶどう" });
		insert.commit();
		insert.close();
		// CloseCheckAgentIT expects the source line positions of these unclosed creations, so
		// moving lines above them changes its expected output.
		Executor update = dac.getExecutor("update item set name = ? where id = ?"); // 閉じない
		System.out.println("update=" + update.txExecute(new Object[] { "もも", 2 }));
		update.commit();
		Query all = dac.getQuery("select id, name from item order by id");
		System.out.println("perform=" + all.perform(null));
		Cursor scrolled = all.scroll(null); // 閉じない
		all.close();
		while (scrolled.hasNext()) {
			System.out.println("scroll=" + scrolled.next());
		}
		Query one = dac.getQuery("select name from item where id = ?"); // 閉じない
		System.out.println("uniqueResult=" + one.uniqueResult(2));
		Cursor cursor = dac.getCursor("select id from item order by id");
		System.out.println("cursor=" + cursor.next() + cursor.next());
		cursor.close();
		Cursor last = dac.getCursor("select name from item order by id"); // 閉じない
		// scroll(3) already fetches the third row, so next() returns that row instead of
		// advancing.
		System.out.println("cursor.scroll(3)=" + last.scroll(3) + last.next());
	}

	/**
	 * @param args 引数
	 * @throws SQLException 接続できない場合
	 */
	public static void main(String[] args) throws SQLException {
		run();
		System.out.println("サンプル終了");
	}
}
