/*
 * Wraps database resources so that unclosed ones can be reported. When a class loads and its
 * dotted name matches the target pattern, transform rewrites calls made on classes whose names end
 * in "DAC" and that return Query, Executor, BatchExecutor or Cursor, so the result is wrapped in a
 * CheckQuery, CheckExecutor or CheckCursor holding the call's source file and line. Each wrapper
 * is added to one of the static lists. display walks those lists and logs every wrapper whose
 * isClosed is false. The lists are static and never cleared, so they keep every wrapper created
 * while the JVM runs.
 */
package welrenor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queryなどのリソースのクローズ状態を監視するタイプの
 * リソースリークチェックエージェント
 */
public class CloseCheckAgent implements ClassFileTransformer {

	/** ロガー */
	private static Log log = LogFactory.getLog(CloseCheckAgent.class);

	/** インターセプト対象とするクラス名 */
	private String targetClassName = ".*";

	/** モニターするメソッド */
	public static String monitorMethod = "";

	/** モニターするメソッドの挿入行 */
	public static Integer monitorMethodLineNumber;

	/** Query一覧 */
	public static List<CheckQuery> queryList = new ArrayList<CheckQuery>();

	/** Cursor一覧 */
	public static List<CheckCursor> cursorList = new ArrayList<CheckCursor>();

	/** Executor一覧 */
	public static List<CheckExecutor> executorList = new ArrayList<CheckExecutor>();

	/**
	 * 初期化メソッド
	 * 
	 * @param args 引数
	 * @param inst Instrumentation
	 */
	public static void premain(String args, Instrumentation inst) {
		log.info("Closeチェックエージェント起動");

		// Without arguments the transformer is never registered, so no class is rewritten.
		if (args == null) {
			log.info("チェック対象の実装を引数に指定して下さい。");
			return;
		}

		// 引数からチェック対象メソッド/クラスを取得
		String[] tmp = args.split("[,]");
		// Arguments are comma-separated key=value pairs, for example
		// "monitorMethod=a.B.run,monitorMethodLineNumber=40". A pair without '=' throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		Map<String, String> param = new HashMap<String, String>();
		for (String t : tmp) {
			String[] t2 = t.split("[=]");
			param.put(t2[0].trim(), t2[1].trim());
		}
		// This is null when the key is absent, which replaces the "" initializer and makes
		// transform skip method insertion.
		monitorMethod = param.get("monitorMethod"); // 監視対象にするメソッド
		monitorMethodLineNumber = param.get("monitorMethodLineNumber") == null ? null
				: Integer.parseInt(param.get("monitorMethodLineNumber"));
		if (param.get("targetClass") == null) {
			// ターゲット指定が無い場合は、全クラスが対象となる。
			param.put("targetClass", ".*");
		}

		log.info("モニタメソッド=" + monitorMethod);
		log.info("モニタメソッド(行)=" + monitorMethodLineNumber);
		log.info("ターゲット=" + param.get("targetClass"));

		CloseCheckAgent transformer = new CloseCheckAgent();
		transformer.targetClassName = param.get("targetClass");
		// When no method is named, the report runs once at JVM exit; otherwise it runs only where
		// it is inserted into the monitored method.
		if (monitorMethod == null) {
			// 監視対象メソッドが明示的に指定された場合は、終了ステータスは表示しない。
			log.info("JVM終了をフック");
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				public void run() {
					CloseCheckAgent.display();
				}
			}));
		}
		inst.addTransformer(transformer);
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.instrument.ClassFileTransformer#transform(java.lang.ClassLoader,
	 *      java.lang.String, java.lang.Class, java.security.ProtectionDomain,
	 *      byte[])
	 */
	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {

		// The class is read by name from the default pool, not from classfileBuffer, so the
		// rewrite starts from what that pool can find.
		ClassPool classPool = ClassPool.getDefault();
		String fullClassName = className.replaceAll("[/]", ".");
		Pattern pattern = Pattern.compile(this.targetClassName);
		// The pattern must match the whole dotted name; with the default ".*", every loaded class
		// is analysed.
		if (pattern.matcher(fullClassName).matches()) {
			log.info("【静的処理】分析します。:" + fullClassName);

			try {
				CtClass ctClass = classPool.get(fullClassName);

				// クラスのメソッドを書き換え
				// CLOSE状態モニター表示を挿入
				CtMethod[] methods = ctClass.getDeclaredMethods();
				for (CtMethod ctMethod : methods) {
					// For class a.B and method run the key must be exactly "a.B.run". Every
					// overload with that name gets the inserted call.
					if (monitorMethod != null
							&& monitorMethod.equals(fullClassName + "."
									+ ctMethod.getName())) {
						// 監視対象メソッドの場合は、メソッドの抜け際でモニター表示を実行
						log.info("【静的処理】CLOSE状態モニターの処理を拡張します。:" + fullClassName
								+ "." + ctMethod.getName());
						// The number is a source line of the class being rewritten, not an offset
						// within the method.
						if (monitorMethodLineNumber != null) {
							// 監視行が指定されている場合は、行指定でモニター表示
							ctMethod
									.insertAt(
											monitorMethodLineNumber,
											"welrenor.CloseCheckAgent.display();");
						} else {
							// The call is added at method exit and runs when the method returns
							// normally.
							ctMethod
									.insertAfter("{welrenor.CloseCheckAgent.display();}");
						}
					}
				}

				// クラスのメソッドを更に詳細に監視。
				ctClass.instrument(new ExprEditor() {
					public void edit(MethodCall mc) throws CannotCompileException {
						Pattern pattern;
						// getClassName is the declared class of the call target, so only names
						// ending in "DAC" are rewritten.
						pattern = Pattern.compile(".*DAC");
						if (!pattern.matcher(mc.getClassName()).matches()) {
							// DACクラスのメソッド呼び出しのみ処理対象
							super.edit(mc);
							return;
						}

						try {
							// Resolving the called method through the pool can fail; any failure
							// is logged and rethrown below.
							CtClass r = mc.getMethod().getReturnType();

							if (r != null
									&& "murata.co.component.transaction.Query"
											.equals(r.getName())) {
								// クエリオブジェクト、カーソルオブジェクト生成の
								// メソッド呼び出しが実装存在しているかを確認
								log.info("【静的処理】Query生成の実装を検出：生成方法="
										+ mc.getMethodName() + " / ファイル="
										+ mc.getFileName() + " / 行数="
										+ mc.getLineNumber());
								// $proceed($$) makes the original call, and $_ replaces its result
								// with the wrapper, so callers get the wrapper. The file name and
								// line are written into the code as literals.
								mc.replace("{$_ = new welrenor.CheckQuery(\""
										+ mc.getFileName() + "\","
										+ mc.getLineNumber()
										+ ",$proceed($$)); welrenor.CloseCheckAgent.queryList.add($_);}");
							} else if (r != null
									&& ("murata.co.component.transaction.Executor"
											.equals(r.getName()) || "murata.co.component.transaction.BatchExecutor"
											.equals(r.getName()))) {
								// クエリオブジェクト、カーソルオブジェクト生成の
								// メソッド呼び出しが実装存在しているかを確認
								log.info("【静的処理】Executor生成の実装を検出：生成方法="
										+ mc.getMethodName() + " / ファイル="
										+ mc.getFileName() + " / 行数="
										+ mc.getLineNumber());
								mc.replace("{$_ = new welrenor.CheckExecutor(\""
										+ mc.getFileName() + "\","
										+ mc.getLineNumber()
										+ ",$proceed($$)); welrenor.CloseCheckAgent.executorList.add($_);}");
							} else if (r != null
									&& "murata.co.component.Cursor".equals(r
											.getName())) {
								// クエリオブジェクト、カーソルオブジェクト生成の
								// メソッド呼び出しが実装存在しているかを確認
								log.info("【静的処理】Cursor生成の実装を検出：生成方法="
										+ mc.getMethodName() + " / ファイル="
										+ mc.getFileName() + " / 行数="
										+ mc.getLineNumber());
								// Cursors returned by CheckQuery.scroll are registered there
								// instead, because that call is not made on a DAC class.
								mc.replace("{$_ = new welrenor.CheckCursor(\""
										+ mc.getFileName() + "\","
										+ mc.getLineNumber()
										+ ",$proceed($$)); welrenor.CloseCheckAgent.cursorList.add($_);}");
							}
						} catch (Throwable t) {
							log.info(t);
							throw new RuntimeException(t);
						}
					}
				});

				log.info("【静的処理】拡張します。:" + fullClassName);
				return ctClass.toBytecode();

			} catch (Throwable t) {
				log.info(t);
				throw new RuntimeException(t);
			}
		}

		// Classes that do not match are returned unchanged.
		return classfileBuffer;
	}

	/**
	 * 診断情報表示
	 */
	public static void display() {

		// Because the lists accumulate, the report also covers wrappers created by earlier runs in
		// the same JVM.
		log.info("★★★CLOSE状態モニター（他のテストケースの結果も含みます）★★★");

		for (CheckQuery q : queryList) {
			// isClosed turns true only after close has cleared the inner object, so a wrapper
			// never closed is reported here.
			if (!q.isClosed()) {
				log.info("疑わしい・・・" + q);
			}
		}

		for (CheckCursor c : cursorList) {
			if (!c.isClosed()) {
				log.info("疑わしい・・・" + c);
			}
		}

		for (CheckExecutor e : executorList) {
			if (!e.isClosed()) {
				log.info("疑わしい・・・" + e);
			}
		}
	}

}
