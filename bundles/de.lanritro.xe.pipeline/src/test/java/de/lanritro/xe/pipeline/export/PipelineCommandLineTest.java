/*
 * Builds a throwaway workspace project with CSV and database pipelines and exports it once into
 * XSLPipelines.jar, with the contributed library files beside it. It then drives the jar through
 * separate java processes and checks their stdout and stderr. The temp directory and the jar path
 * are static and set up once in export before any test. The java helper reuses one stdout file and
 * one stderr file in that directory, so calls must run one after another, and cleanUp removes the
 * whole directory, Derby database included.
 */
package de.lanritro.xe.pipeline.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.Contribution;
import de.lanritro.common.exporter.Export;
import de.lanritro.common.xslttransformer.impl.CommonContributor;
import de.lanritro.common.xslttransformer.impl.XalanContributor;
import de.lanritro.xe.adapter.csv.CsvExportContributor;
import de.lanritro.xe.adapter.db.DatabaseExportContributor;
import de.lanritro.xe.adapter.impl.AdapterExportContributor;
import de.lanritro.xe.external.ExportContributor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exported XSLPipelines.jar, with the contributed libraries beside it, run in a child
 * JVM. The CSV pipeline is the one the workbench test runs in the IDE.
 */
public class PipelineCommandLineTest {

	static final String CSV = "id;name\n1;Ann\n2;Bob\n";
	/**
	 * The same adapter file serves as both input and output adapter in the a.xep pipeline; the
	 * parameter makes the first CSV row supply the column names id and name.
	 */
	static final String XEA = "<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\">"
			+ "<Parameter name=\"COLUMN_NAMES_IN_FIRST_ROW\" value=\"true\"/></Adapter>";
	/**
	 * Keeps only the name of each row, which is why RESULT is the header name followed by Ann and
	 * Bob.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><root><xsl:for-each select=\"root/row\"><row><name><xsl:value-of select=\"name\"/>"
			+ "</name></row></xsl:for-each></root></xsl:template></xsl:stylesheet>";
	static final String XEP = "<Pipeline><InputDocument>/P/in.csv</InputDocument><InputAdapter>/P/csv.xea</InputAdapter>"
			+ "<Mapping>/P/m.xsl</Mapping><OutputAdapter>/P/csv.xea</OutputAdapter><OutputDocument>/P/out.csv</OutputDocument></Pipeline>";
	static final String RESULT = "name\nAnn\nBob\n";

	private static File dir;
	private static String jar;

	@BeforeClass
	public static void export() throws Exception {
		dir = Files.createTempDirectory("xsl-pipelines").toFile();
		// Sends Derby's log into the temp directory so that cleanUp deletes it with everything
		// else.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		String url = "jdbc:derby:" + new File(dir, "db").getPath();
		try (Connection c = DriverManager.getConnection(url + ";create=true")) {
			c.createStatement().execute("create table person(name varchar(20))");
			c.createStatement().execute("insert into person values ('Ann'), ('Bob')");
		}
		try {
			// Derby reports a successful shutdown by throwing an SQLException, hence the empty
			// catch; shutting down releases the database so another process can open it.
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException shutDown) {
			// the child JVM opens the database next
		}
		// Component paths such as /P/m.xsl in the pipeline files name files in this folder P.
		File project = new File(dir, "ws/P");
		write(new File(project, "a.xep"), XEP);
		write(new File(project, "csv.xea"), XEA);
		write(new File(project, "m.xsl"), XSL);
		write(new File(project, "db.xep"), "<Pipeline><InputDocument/><InputAdapter>/P/db.xea</InputAdapter><Mapping/><OutputAdapter/>"
				+ "<OutputDocument/></Pipeline>");
		// An empty pipeline with no mapping, run by the copy test.
		write(new File(project, "copy.xep"), "<Pipeline/>");
		write(new File(project, "db.xea"), "<Adapter class=\"de.lanritro.xe.adapter.db.DBReaderAdapter\"><Connection><JdbcUrl>" + url
				+ "</JdbcUrl><DriverClass>org.apache.derby.jdbc.EmbeddedDriver</DriverClass></Connection>"
				+ "<Sql>select name from person</Sql><UseSql>true</UseSql></Adapter>");
		// The input file lies outside the project and is passed to the child with -in.
		write(new File(dir, "in.csv"), CSV);
		List<Contribution> contributions = new ArrayList<Contribution>();
		for (BaseContributor c : new BaseContributor[] { new ExportContributor(), new CommonContributor(), new AdapterExportContributor(),
				new CsvExportContributor(), new DatabaseExportContributor(), new XalanContributor() }) {
			contributions.addAll(Arrays.asList(c.getContributions()));
		}
		File out = new File(dir, "out");
		jar = new File(out, "XSLPipelines.jar").getPath();
		// The jar is expected to list the project's three pipelines (see helpAndList); the
		// contributed files are written into the same out folder, next to the jar.
		new Exporter().createArchive(jar, project.getPath(), "test", contributions);
		Export.writeToFileSystem(out, contributions);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// In reverse order every path comes after its children, so files are deleted before the
		// directories holding them and each directory is empty when File.delete reaches it.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	@Test
	public void helpAndList() throws Exception {
		assertTrue(java("", "-jar", jar, "-h")[0].contains("usage: java -jar XSLPipelines.jar -p <pipeline>"));
		// The list order is not fixed, so sortedList sorts every line after the header before
		// comparing.
		assertEquals("Available pipelines: \n       P/a.xep\n       P/copy.xep\n       P/db.xep\n", sortedList(java("", "-jar", jar, "-l")[0]));
		// loaded from the classes folder, not from a jar, the runtime has none to list
		assertEquals("[]", PipelineRuntime.listPipelines().toString());
	}

	@Test
	public void runsFromFileToFileAndFromStdinToStdout() throws Exception {
		File result = new File(dir, "result.csv");
		// -in and -out name files, and -v adds messages such as the mapping used to stdout.
		String[] verbose = java("", "-jar", jar, "-p", "P/a.xep", "-in", new File(dir, "in.csv").getPath(), "-out", result.getPath(), "-v");
		assertEquals(RESULT, read(result));
		assertTrue(verbose[0].contains("Using mapping: /P/m.xsl"));
		// Without -in and -out, the child reads the CSV from stdin and writes the result to
		// stdout.
		assertEquals(RESULT, java(CSV, "-jar", jar, "-p", "P/a.xep")[0]);
	}

	@Test
	public void aPipelineWithoutMappingCopiesStdinToStdoutWhichStaysOpen() throws Exception {
		// The folder or jar holding this test class goes on the class path next to the exported
		// jar, so the child JVM can run the main method below.
		String classes = new File(PipelineCommandLineTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The expected output is the copied CSV followed by the line main prints afterwards, which
		// appears only if stdout is still usable after the pipeline has run.
		assertEquals(CSV + "still open\n", java(CSV, "-cp", jar + File.pathSeparator + classes, PipelineCommandLineTest.class.getName(), "P/copy.xep")[0]);
	}

	/** Runs the pipeline from stdin to stdout in this JVM, then writes to stdout once more. */
	public static void main(String[] args) throws Exception {
		PipelineRuntime.runPipeline(args[0], (String) null, null, false, false, false);
		System.out.println("still open");
	}

	@Test
	public void aClassPathLongerThanAManifestLineIsExported() throws Exception {
		// Fifty copies of one contribution make a Class-Path value far longer than the 72 bytes a
		// manifest line may hold, so it has to be wrapped onto continuation lines.
		List<Contribution> many = Collections.nCopies(50, new CsvExportContributor().getContributions()[0]);
		File archive = new File(dir, "many/XSLPipelines.jar");
		new Exporter().createArchive(archive.getPath(), new File(dir, "ws/P").getPath(), "test", many);
		try (JarFile exported = new JarFile(archive)) {
			// getValue returns the value with its continuation lines joined again; trim drops any
			// space at the ends.
			assertEquals(String.join(" ", Collections.nCopies(50, many.get(0).getFileName())), exported.getManifest().getMainAttributes().getValue("Class-Path").trim());
		}
	}

	@Test
	public void tempFilesStayOnlyWithKeep() throws Exception {
		File tmp = new File(dir, "tmp");
		tmp.mkdir();
		// java.io.tmpdir points the child's temporary files into tmp, where they can be counted;
		// this run without -k must leave the folder empty.
		java(CSV, "-Djava.io.tmpdir=" + tmp, "-jar", jar, "-p", "P/a.xep", "-f");
		assertEquals(0, tmp.list().length);
		assertEquals(RESULT, java(CSV, "-Djava.io.tmpdir=" + tmp, "-jar", jar, "-p", "P/a.xep", "-f", "-k")[0]);
		// one buffer for each stage
		assertEquals(3, tmp.list((d, name) -> name.startsWith("xsleasy") && name.endsWith(".bin")).length);
	}

	@Test
	public void unknownPipelineAndMissingPipeline() throws Exception {
		// The lookup failure goes to stderr, which is index 1 of the helper's result.
		assertEquals("Looking up the pipeline failed for path: P/b.xep\n", java("", "-jar", jar, "-p", "P/b.xep")[1]);
		// -v alone gives no -p, so the message and the usage text go to stdout.
		assertTrue(java("", "-jar", jar, "-v")[0].startsWith("Could not detect -p parameter for pipeline.\nusage:"));
	}

	@Test
	public void databaseReaderWithTheDriverOnTheClassPath() throws Exception {
		// the jars of Derby's engine, shared classes and driver
		List<String> derby = new ArrayList<String>();
		// Each class sits in a different Derby jar, and its code source gives that jar's path.
		for (String name : new String[] { "org.apache.derby.iapi.jdbc.AutoloadedDriver", "org.apache.derby.shared.api.DerbyModuleAPI",
				"org.apache.derby.jdbc.EmbeddedDriver" }) {
			derby.add(new File(Class.forName(name).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		}
		// Started with -cp and a main class, because java ignores -cp when -jar is given and the
		// Derby jars would then be missing.
		String[] rows = java("", "-cp", jar + File.pathSeparator + String.join(File.pathSeparator, derby), PipelineMain.class.getName(), "-p", "P/db.xep");
		// stderr serves as the failure message; the column name comes back upper case from Derby.
		assertTrue(rows[1], rows[0].contains("<Row><NAME>Ann</NAME></Row><Row><NAME>Bob</NAME></Row>"));
	}

	/** Runs java with the arguments in a child JVM; returns stdout and stderr. */
	private static String[] java(String stdin, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Uses the java binary of the JVM that runs the tests.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList(args));
		File stdout = new File(dir, "stdout");
		File stderr = new File(dir, "stderr");
		// Output goes to files rather than pipes, so a child writing a lot cannot block while this
		// thread waits; the child's working directory is the temp directory.
		Process process = new ProcessBuilder(command).directory(dir).redirectOutput(stdout).redirectError(stderr).start();
		process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the child end of input, and an empty string gives it no input at
		// all.
		process.getOutputStream().close();
		// The files are read only after the child has ended, so they are complete.
		process.waitFor();
		return new String[] { read(stdout), read(stderr) };
	}

	private static String sortedList(String list) {
		// split drops the trailing empty string after the last newline, and the join adds that
		// newline back. For example, "H\nb\na\n" splits to [H, b, a], sorting from index 1 gives
		// [H, a, b], and the result is "H\na\nb\n".
		String[] lines = list.split("\n");
		Arrays.sort(lines, 1, lines.length);
		return String.join("\n", lines) + "\n";
	}

	private static void write(File file, String content) throws Exception {
		// Creates missing parent folders such as ws/P before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
