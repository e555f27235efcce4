/*
 * Builds a runnable jar from a pipeline project. createArchive writes a manifest that names
 * PipelineMain as entry point and the contribution jars as class path. collectContent then finds
 * every .xep file under the project folder, plus the files each one references, and stores them
 * under resources/. addRuntimeClasses adds a fixed set of classes loaded from this class's loader.
 * fullProjectPath is set for the length of one createArchive call and read by writeFileToJar, so
 * one instance must not run two exports at once.
 */
package de.lanritro.xe.pipeline.export;

import de.lanritro.common.exporter.Contribution;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Exporter {
   
   public static final String[] LIBRARIES = new String[]{
      "commons-cli-1.2.jar",
      "dom4j-2.1.4.jar",
      "saxon9.jar",
      "xalan.jar",
      "ostermillerutils_1_07_00.jar"
   };
   
   public static final String RESOURCES_PREFIX_SLASHED = "resources/";
   public static final String RESOURCES_PREFIX_NOT_SLASHED = "resources";
   /**
    * Holds projectPath only while createArchive runs; the finally block clears it again.
    */
   private String fullProjectPath = null;
   public static final String MAIN_CLASS = PipelineMain.class.getName();
   
   /**
    * Creates a runnable XSL pipeline in a java archive (*.jar).
    */
   public void createArchive(String archivePath, String projectPath, String createdBy, Collection<Contribution> contributions) throws IOException, DocumentException {
      // Must be set before any entry is written, because writeFileToJar derives every entry name
      // from it.
      setFullProjectPath(projectPath);
      JarOutputStream jarOut = null;
      BufferedOutputStream out = null;

      try {
          Manifest manifest = new Manifest(createManifest(createdBy, MAIN_CLASS, contributions));
          // Creates missing parent folders so the FileOutputStream can open a path in a new
          // folder. A plain file name has the working folder as its parent.
          new File(archivePath).getAbsoluteFile().getParentFile().mkdirs();
          out = new BufferedOutputStream(new FileOutputStream(archivePath));
          jarOut = new JarOutputStream(out, manifest);
          // Pipelines and their referenced files go in first; the runtime classes follow once
          // every resource entry is written.
          collectContent(new File(projectPath), jarOut);
          addRuntimeClasses(jarOut);
      } finally {
         // The jar stream is closed before the buffered file stream it wraps, so its final zip
         // data is written while the file is still open.
         if(jarOut != null)
            jarOut.close();
         if(out != null)
            out.close();
         setFullProjectPath(null);
      }      
   }

   /**
    * Pipelines are searched under the project folder, but their references are resolved against
    * its parent folder, so each reference path starts at that parent. Both sets drop duplicate
    * File objects, so an adapter shared by two pipelines is written once.
    */
   private void collectContent(File path, JarOutputStream jarOut) throws IOException, DocumentException {
      Collection<File> pipelines = new HashSet<File>();
      collectPipelines(pipelines, path);
      Collection<File> adapters = new HashSet<File>();
      collectAdapterAndTransformations(adapters, path.getParentFile(), pipelines);

      for(File file : pipelines){
         writeFileToJar(file, jarOut);
      }
      for(File file : adapters){
         writeFileToJar(file, jarOut);
      }
      
   }

   /**
    * Depth-first walk in which any entry that is not a file is treated as a folder. The .xep
    * suffix is matched case-sensitively, so a file named A.XEP is skipped.
    */
   private void collectPipelines(Collection<File> collector, File directory) {
      for(File entry : directory.listFiles()){
         if(entry.isFile()){
            if(entry.getName().endsWith(".xep"))
               collector.add(entry);
         }
         else
            collectPipelines(collector, entry);
      }
   }

   /**
    * Each pipeline gets a fresh SAXReader. Only the InputAdapter, Mapping and OutputAdapter
    * children of the root are read; elementText gives null for a missing child, and null or empty
    * values add nothing.
    */
   private void collectAdapterAndTransformations(Collection<File> collector, File base, Collection<File> pipelines) throws DocumentException {
      for(File pipe: pipelines){
         Document doc = new SAXReader().read(pipe);
         Element root = doc.getRootElement();
         String inadapter = root.elementText("InputAdapter");
         String mapping = root.elementText("Mapping");
         String outadapter = root.elementText("OutputAdapter");
         for(String part : new String[]{inadapter, mapping, outadapter}){
            if((part != null) && (part.length() != 0))
               collector.add(new File(base, part));
         }
      }
   }

   /**
    * The entry name is the file path relative to the project's parent folder. For project /w/proj,
    * the parent is /w, and file /w/proj/maps/a.xsl gives proj/maps/a.xsl; the +1 skips the
    * separator. The entry becomes resources/proj/maps/a.xsl. Backslashes become slashes because
    * jar entry names use forward slashes.
    */
   private void writeFileToJar(File f, JarOutputStream jarOut) throws IOException {
      File project = new File(getFullProjectPath());
      String projectParentPath = project.getParentFile().getCanonicalPath();
      String relativePath = f.getCanonicalPath().substring(projectParentPath.length() + 1);
      String relPathWithSlashes = relativePath.replace('\\','/');
      
      BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(f));
      try {
         addJarEntry(inStream,jarOut, RESOURCES_PREFIX_SLASHED + relPathWithSlashes);
      } finally {
         inStream.close();
      }
   }

   
   /**
    * Entry names are class-path resource names, so each class lands in its package folder inside
    * the jar, where the Main-Class entry can load PipelineMain.
    */
   private void addRuntimeClasses(JarOutputStream jarOut) throws IOException {
      String[] classPathNames = new String[]{
         "de/lanritro/xe/pipeline/export/PipelineMain.class",
         "de/lanritro/xe/pipeline/export/PipelineRuntime.class",
         "de/lanritro/xe/pipeline/export/PipelineCmdProcessor.class",
         "de/lanritro/xe/pipeline/actions/RunXSLPipeline.class",
         "de/lanritro/common/Toolbox.class"
      };
      
      ClassLoader pluginLoader = getClass().getClassLoader();
      for (String className : classPathNames) {
         InputStream classStream = pluginLoader.getResourceAsStream(className);
         try {
            addJarEntry(classStream, jarOut,className);
         } finally {
            if(classStream!=null)
               classStream.close();
         }
      }
   }
   
   /**
    * Copies the stream in 4 KB chunks into a new compressed entry until read returns -1. The entry
    * is left open here; the next putNextEntry or the jar stream's close ends it.
    */
   private void addJarEntry(InputStream inStream, JarOutputStream jarOut, String entryName) throws IOException{
      JarEntry entry = new JarEntry(entryName);
      entry.setMethod(JarEntry.DEFLATED);
      int bytesRead = 0;
      byte[] buffer = new byte[1024*4];
      jarOut.putNextEntry(entry);
      while((bytesRead = inStream.read(buffer)) > -1){
         jarOut.write(buffer, 0, bytesRead);
      }
   }
   
   /**
    * Builds the manifest text with \n line ends and encodes it as UTF-8 for the Manifest
    * constructor. Example: contributions a.jar, b.ZIP and c.xml give the lines Class-Path: a.jar,
    * then b.ZIP and an empty line as continuations; c.xml is left out.
    */
   private InputStream createManifest(String createdBy, String mainClass,
         Collection<Contribution> contributions) {
      StringBuilder manifestBuilder = new StringBuilder();
      manifestBuilder.append("Manifest-Version: 1.0\n");
      manifestBuilder.append("Created-by: ");
      manifestBuilder.append(createdBy);
      manifestBuilder.append("\n");
      if(mainClass != null){
         manifestBuilder.append("Main-Class: ");
         manifestBuilder.append(mainClass);
         manifestBuilder.append("\n");
      }
      // Space-separated jar and zip names, resolved relative to the exported jar, so these
      // libraries must sit next to it. Extensions are matched case-insensitively, but names are
      // written as given. Each name ends its line and the next one continues it (a leading
      // space), since a manifest line may not exceed 512 bytes when it is read.
      manifestBuilder.append("Class-Path: ");

      for(Contribution library : contributions){
         String name = library.getFileName().toLowerCase();
         if(name.endsWith(".jar") || name.endsWith(".zip")){
            manifestBuilder.append(library.getFileName());
            manifestBuilder.append(" \n ");
         }
      }
      // Ends the continuation line left open by the last name. With no matching library, it ends
      // the Class-Path line itself, leaving its value empty.
      manifestBuilder.append("\n");

      byte[] bytes = manifestBuilder.toString().getBytes(Charset.forName("UTF-8"));
      return new ByteArrayInputStream(bytes);
   }

   private String getFullProjectPath() {
      return fullProjectPath;
   }

   private void setFullProjectPath(String fullProjectPath) {
      this.fullProjectPath = fullProjectPath;
   }

}
