/*
 * Copies the files contributed for a base mode, and for a mode-specific extension, into a target
 * folder. Before replacing any file that already exists there, it asks the callback.
 */
package de.lanritro.xe.pipeline.export;

import de.lanritro.common.exporter.Contribution;
import de.lanritro.common.exporter.Export;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.CoreException;

public class ExporterV2 {
   
   private static final String BASE_MODE = "xsl-easy";
   /**
    * The extension key is this prefix plus the enum constant name; a constant X gives xsl-easy+X.
    */
   private static final String EXTENSION_MODE = "xsl-easy+";

   public interface Callback {
      boolean shouldOverwriteFile(File file);
   }
   
   public void exportToDirectory(File targetDirectory, String project, XsltTransformerFactory mode, Callback callback) throws CoreException, FileNotFoundException, IOException {
      Collection<Contribution> contribs = collectFiles(mode);
      for(Contribution c : contribs){
         File targetFile = new File(targetDirectory, c.getFileName());
         boolean write = true;
         // The callback is consulted only for files that already exist; if it answers false, that
         // contribution is skipped.
         if(targetFile.exists()){
            write = callback.shouldOverwriteFile(targetFile);
         }
         if(write)
            Export.writeToFile(targetFile, c);
      }
   }

   private Collection<Contribution> collectFiles(XsltTransformerFactory mode) throws CoreException {
      Collection<Contribution> result = new LinkedList<Contribution>();
      // Base contributions come first. If an extension contribution has the same file name, the
      // base file just written already exists, so the callback is asked about it.
      result.addAll(Export.collectContributions(BASE_MODE));
      result.addAll(Export.collectContributions(EXTENSION_MODE + mode.name()));
      return result;
   }

}
