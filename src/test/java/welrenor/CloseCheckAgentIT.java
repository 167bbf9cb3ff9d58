/*
 * Starts SampleMain in a child JVM, with or without the agent jar and an argument string, and
 * checks what it prints. run gathers stdout and stderr together. suspicious keeps each report line
 * from the 疑わしい marker on. sampleOutput drops [INFO] log lines so that agent runs and plain runs
 * can be compared for identical sample output.
 */
package welrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * エージェントjarを読み込んだJVMでサンプルを起動し、出力を確認する
 */
public class CloseCheckAgentIT {

	/** サンプルでわざと閉じない Executor の行 */
	private static final String EXECUTOR = "疑わしい・・・[Executor] fileName=SampleMain.java / lineNumber=30";

	/** サンプルでわざと閉じない、Query の scroll による Cursor の行（Query の行） */
	private static final String SCROLLED = "疑わしい・・・[Cursor] fileName=SampleMain.java / lineNumber=33";

	/** サンプルでわざと閉じない Query の行 */
	private static final String QUERY = "疑わしい・・・[Query] fileName=SampleMain.java / lineNumber=40";

	/** サンプルでわざと閉じない、DAC の Cursor の行 */
	private static final String CURSOR = "疑わしい・・・[Cursor] fileName=SampleMain.java / lineNumber=45";

	/** サンプルの最後の出力 */
	private static final String LAST = "サンプル終了";

	@Test
	public void reportsOpenResourcesAtExit() throws Exception {
		// The argument is appended right after the jar path, so it starts with '=' to form the
		// agent option. The expected list follows the order in which the reports are printed.
		String out = run("=targetClass=sample\\..*");
		assertEquals(Arrays.asList(QUERY, SCROLLED, CURSOR, EXECUTOR), suspicious(out));
		assertEquals(sampleOutput(run(null)), sampleOutput(out));
	}

	@Test
	public void reportsAtEndOfMonitorMethod() throws Exception {
		String out = run("=targetClass=sample\\..*,monitorMethod=sample.SampleMain.run");
		assertEquals(Arrays.asList(QUERY, SCROLLED, CURSOR, EXECUTOR), suspicious(out));
		// main prints サンプル終了 only after run returns, so every report must come earlier, and no
		// exit hook may be installed.
		assertTrue(out.lastIndexOf("疑わしい") < out.indexOf(LAST));
		assertFalse(out.contains("JVM終了をフック"));
	}

	@Test
	public void reportsAtLineOfMonitorMethod() throws Exception {
		String out = run("=targetClass=sample\\..*,monitorMethod=sample.SampleMain.run,monitorMethodLineNumber=40");
		assertEquals(Arrays.asList(SCROLLED, EXECUTOR), suspicious(out));
	}

	@Test
	public void rewritesNothingWithoutArgumentOrMatchingTarget() throws Exception {
		String expected = sampleOutput(run(null));
		// An empty argument must give only the prompt for a target and no analysis. A pattern
		// matching no class must log no creation.
		String out = run("");
		assertTrue(out.contains("チェック対象の実装を引数に指定して下さい。"));
		assertFalse(out.contains("分析します"));
		assertEquals(expected, sampleOutput(out));
		out = run("=targetClass=nothing\\..*");
		assertFalse(out.contains("の生成"));
		assertEquals(expected, sampleOutput(out));
	}

	/**
	 * サンプルを起動
	 * @param agent エージェントjarの後に付ける引数（null：エージェントなし）
	 * @return 標準出力と標準エラー出力
	 * @throws Exception 起動できない場合
	 */
	private static String run(String agent) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Dfile.encoding=UTF-8");
		if (agent != null) {
			command.add("-javaagent:" + System.getProperty("agent.jar") + agent);
		}
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "sample.SampleMain"));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// readAllBytes blocks until the child closes its output, so waitFor comes after it. A
		// nonzero exit fails with the whole output as the message.
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	/**
	 * @param out 出力
	 * @return 疑わしい・・・の行
	 */
	private static List<String> suspicious(String out) {
		List<String> list = new ArrayList<String>();
		for (String line : out.split("\n")) {
			if (line.contains("疑わしい")) {
				list.add(line.substring(line.indexOf("疑わしい")));
			}
		}
		return list;
	}

	/**
	 * @param out 出力
	 * @return ログを除いたサンプル自身の出力
	 */
	private static String sampleOutput(String out) {
		StringBuilder sb = new StringBuilder();
		for (String line : out.split("\n")) {
			if (!line.startsWith("[INFO]")) {
				sb.append(line).append("\n");
			}
		}
		return sb.toString();
	}
}
