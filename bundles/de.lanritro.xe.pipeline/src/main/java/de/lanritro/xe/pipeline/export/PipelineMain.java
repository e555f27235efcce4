/*
 * Entry point named in the exported jar's manifest. It hands the arguments to PipelineCmdProcessor
 * and turns a class that cannot be loaded into a hint about the library jars.
 */
package de.lanritro.xe.pipeline.export;

public final class PipelineMain {
   
   public static void main(String[] args) {
      try {
	      PipelineCmdProcessor.execute(args);
      } catch (NoClassDefFoundError error) {
         System.out.println("Could not find necessary libraries on classpath.");
         System.out.println("Make sure that ");
         System.out.println("  - commons-cli-1.2.jar");
         System.out.println("  - dom4j-2.1.4.jar");
         System.out.println("  - xalan.jar");
         System.out.println("  - ostermillerutils_1_07_00.jar");
         System.out.println(" are either located next to the exported pipeline runtime jar file or are located on the system classpath.");
         System.out.println();
         error.printStackTrace(System.err);
      }
   }
}
