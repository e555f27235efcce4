package de.lanritro.xe.pipeline.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.Contribution;
import de.lanritro.common.exporter.Export;
import de.lanritro.common.xslttransformer.impl.CommonContributor;
import de.lanritro.common.xslttransformer.impl.XalanContributor;
import de.lanritro.xe.adapter.csv.CsvExportContributor;
import de.lanritro.xe.adapter.impl.AdapterExportContributor;
import de.lanritro.xe.external.ExportContributor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: the exported XSLPipelines.jar, with the contributed libraries beside it, run by
 * {@code java -jar} in a child JVM.
 */
public class PipelineCommandLineTest {

	static final String CSV = "id;name\n1;Ann\n2;Bob\n";
	static final String XEA = "<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\">"
			+ "<Parameter name=\"COLUMN_NAMES_IN_FIRST_ROW\" value=\"true\"/></Adapter>";
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"root/row\">"
			+ "<xsl:value-of select=\"name\"/>,</xsl:for-each></xsl:template></xsl:stylesheet>";
	static final String XEP = "<Pipeline><InputDocument>/P/in.csv</InputDocument><InputAdapter>/P/csv.xea</InputAdapter>"
			+ "<Mapping>/P/m.xsl</Mapping><OutputAdapter/><OutputDocument>/P/out.txt</OutputDocument></Pipeline>";

	private static File dir;

	@BeforeClass
	public static void export() throws Exception {
		dir = Files.createTempDirectory("xsl-pipelines").toFile();
		File project = new File(dir, "ws/P");
		write(new File(project, "a.xep"), XEP);
		write(new File(project, "csv.xea"), XEA);
		write(new File(project, "m.xsl"), XSL);
		write(new File(dir, "in.csv"), CSV);
		List<Contribution> contributions = new ArrayList<Contribution>();
		for (BaseContributor c : new BaseContributor[] { new ExportContributor(), new CommonContributor(),
				new AdapterExportContributor(), new CsvExportContributor(), new XalanContributor() }) {
			contributions.addAll(Arrays.asList(c.getContributions()));
		}
		File out = new File(dir, "out");
		new Exporter().createArchive(new File(out, "XSLPipelines.jar").getPath(), project.getPath(), "test", contributions);
		Export.writeToFileSystem(out, contributions);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	@Test
	public void helpAndList() throws Exception {
		assertTrue(run("", "-h")[0].contains("usage: java -jar XSLPipelines.jar -p <pipeline>"));
		assertEquals("Available pipelines: \n       P/a.xep\n", run("", "-l")[0]);
	}

	@Test
	public void runsFromFileToFileAndFromStdinToStdout() throws Exception {
		File result = new File(dir, "result.txt");
		String[] verbose = run("", "-p", "P/a.xep", "-in", new File(dir, "in.csv").getPath(), "-out", result.getPath(), "-v");
		assertEquals("Ann,Bob,", read(result));
		assertTrue(verbose[0].contains("Using mapping: /P/m.xsl"));
		assertEquals("Ann,Bob,", run(CSV, "-p", "P/a.xep")[0]);
	}

	@Test
	public void tempFilesStayOnlyWithKeep() throws Exception {
		File tmp = new File(dir, "tmp");
		tmp.mkdir();
		run(CSV, "-Djava.io.tmpdir=" + tmp, "-p", "P/a.xep", "-f");
		assertEquals(0, tmp.list().length);
		assertEquals("Ann,Bob,", run(CSV, "-Djava.io.tmpdir=" + tmp, "-p", "P/a.xep", "-f", "-k")[0]);
		// one buffer each for the input adapter and the mapping
		assertEquals(2, tmp.list((d, name) -> name.startsWith("xsleasy") && name.endsWith(".bin")).length);
	}

	@Test
	public void unknownPipelineAndMissingPipeline() throws Exception {
		assertEquals("Looking up the pipeline failed for path: P/b.xep\n", run("", "-p", "P/b.xep")[1]);
		assertTrue(run("", "-v")[0].startsWith("Could not detect -p parameter for pipeline.\nusage:"));
	}

	/**
	 * Runs java -jar XSLPipelines.jar in a child JVM; arguments starting with -D go to the JVM.
	 * Returns stdout and stderr.
	 */
	private static String[] run(String stdin, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		List<String> programArgs = new ArrayList<String>();
		for (String arg : args) {
			(arg.startsWith("-D") ? command : programArgs).add(arg);
		}
		command.add("-jar");
		command.add(new File(dir, "out/XSLPipelines.jar").getPath());
		command.addAll(programArgs);
		File stdout = new File(dir, "stdout");
		File stderr = new File(dir, "stderr");
		Process process = new ProcessBuilder(command).redirectOutput(stdout).redirectError(stderr).start();
		process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		process.waitFor();
		return new String[] { read(stdout), read(stderr) };
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
