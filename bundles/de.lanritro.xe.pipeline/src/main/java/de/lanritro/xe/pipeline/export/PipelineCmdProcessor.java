/*
 * Parses the exported jar's command line with Commons CLI and chooses one action: show help, list
 * pipelines, or run one named pipeline through PipelineRuntime. getOptions rebuilds the option set
 * on every call. Parse errors, argument errors and other exceptions are reported on standard
 * output or error rather than rethrown, so execute returns normally on bad input.
 */
package de.lanritro.xe.pipeline.export;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class PipelineCmdProcessor {

	static void execute(String[] args) {
		try {
			CommandLineParser parser = new GnuParser();
			
			CommandLine line = null;

			line = parser.parse(getOptions(), args);

			// Checked in this order, so -h, then -l, take precedence over -p when several are
			// given; a command line with no options also prints help.
			if (line.getOptions().length == 0 || line.hasOption('h')) {
				printHelp();

			} else if (line.hasOption('l')) {
				System.out.println("Available pipelines: ");
				for (String pipe : PipelineRuntime.listPipelines())
					System.out.println("       " + pipe);

			} else if (!line.hasOption('p')) {
				System.out.println("Could not detect -p parameter for pipeline.");
				printHelp();
				
			} else {
				// getOptionValue yields null for an absent -in or -out, and the option
				// descriptions promise stdin and stdout in that case. The three flags are passed
				// as plain booleans.
				PipelineRuntime.runPipeline(line.getOptionValue('p'),line.getOptionValue("in"), line.getOptionValue("out"), line.hasOption("v"),
						line.hasOption("f"), line.hasOption("k"));
			}

		} catch (ParseException exp) {
			System.err.println("Invalid commandline arguments. " + exp.getMessage());

		} catch (IllegalArgumentException iae) {
			System.err.println(iae.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private static void printHelp() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("java -jar XSLPipelines.jar" + " -p <pipeline> [-in <infile>] [-out <outfile>]", getOptions());
	}
	
	private static Options getOptions() {
		Options options = new Options();
		options.addOption("h", "help", false, "displays this help");
		options.addOption("l", "list", false, "list available pipelines");
		options.addOption("v", "verbose", false, "turns on activity reporting");
		options.addOption("f", "useFiles", false, "use temporary files between pipeline stages, should be used for large volumes of data");
		options.addOption("k", "keepTmp", false, "keep temporary files after exit, may be turned on for debugging");

		// options taking an argument
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("input file for mapping, if ommitted stdin is used");
		Option inFile = OptionBuilder.create("in");

		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("output file for mapping, if ommitted stdout is used");
		Option outFile = OptionBuilder.create("out");

		OptionBuilder.withArgName("pipeline");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("full pipeline name as listed");
		Option pipeline = OptionBuilder.create("p");

		options.addOption(inFile);
		options.addOption(outFile);
		options.addOption(pipeline);
		return options;
	}

}
