/*
 * Loads a pipeline description from the class path and runs data through its three stages: an
 * input adapter, an XSL mapping and an output adapter. The constructor reads the description's
 * InputAdapter, OutputAdapter and Mapping entries and builds both adapters from their own
 * class-path configurations. The static runPipeline methods create an instance, set its flags and
 * call execute. The file-path execute opens the streams, falling back to standard input and
 * output, and hands them to the stream execute, which chains the stages through RunXSLPipeline and
 * copies the last result out. Every class-path lookup goes through createResourcePath, and
 * listPipelines separately lists the .xep entries of the jar this class was loaded from.
 */
package de.lanritro.xe.pipeline.export;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.AdapterFactoryClasspath;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.OutputAdapter;
import de.lanritro.xe.pipeline.actions.RunXSLPipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Eclipse independent Runtime
 */
public final class PipelineRuntime {

    /**
     * An adapter stays null when its entry is missing or empty, or when its configuration resource
     * is not found; mappingPath stays null without a Mapping element. The three flags are read
     * only when execute builds its RunXSLPipeline, so they must be set before execute is called.
     */
    private InputAdapter  inAdapter   = null;
    private OutputAdapter outAdapter  = null;
    private String        mappingPath = null;
    private boolean       debug       = false;
    private boolean       useFiles    = false;
    private boolean       keepTmp     = false;

    /**
     * Debug is set first so that all debug output in this constructor, including the lookups in
     * getAdapter, already sees it.
     */
    public PipelineRuntime(final String runtimePath, final boolean debug) throws Exception {
        this.setDebug(debug);
        if (this.isDebug()) {
            System.out.println(CommonMessages.PipelineRuntime_read_pipeline_config_at + runtimePath);
        }

        final Document pipelineDoc = this.readPipelineDesc(runtimePath);
        final Element root = pipelineDoc.getRootElement();

        String inAdapterPath = null;
        String outAdapterPath = null;

        // elementText yields null for an absent child element, which getAdapter treats like an
        // empty path and answers with no adapter.
        inAdapterPath = root.elementText("InputAdapter");
        outAdapterPath = root.elementText("OutputAdapter");
        this.mappingPath = root.elementText("Mapping");
        final AdapterFactoryClasspath factory = new AdapterFactoryClasspath();

        // A null adapter from getAdapter is handed to the factory's conversion as it is.
        this.inAdapter = factory.asInputOrCce(getAdapter(inAdapterPath));
        this.outAdapter = factory.asOutputOrCce(getAdapter(outAdapterPath));

        if (this.isDebug()) {
            if (inAdapterPath != null && !inAdapterPath.isEmpty()) {
                System.out.println(CommonMessages.PipelineRuntime_input_adapter_config_at + inAdapterPath);
            } else {
                System.out.println(CommonMessages.PipelineRuntime_no_input_adapter_config_set);
            }

            if (outAdapterPath != null && !outAdapterPath.isEmpty()) {
                System.out.println(CommonMessages.PipelineRuntime_output_adapter_config_at + outAdapterPath);
            } else {
                System.out.println(CommonMessages.PipelineRuntime_no_output_adapter_config_set);
            }

            if (this.mappingPath != null) {
                System.out.println(CommonMessages.PipelineRuntime_mapping_definition_at + this.mappingPath);
            } else {
                System.out.println(CommonMessages.PipelineRuntime_no_mapping_defintion_set);
            }
        }

    }

    /**
     * Builds a fresh runtime for each call, so the description and adapters are read again every
     * time; a null inFile or outFile selects standard input or output.
     */
    public static void runPipeline(final String runtimePath, final String inFile, final String outFile, final boolean debug, final boolean useFile, final boolean keepTmp) throws Exception {
        PipelineRuntime runtime = null;

        runtime = new PipelineRuntime(runtimePath, debug);
        runtime.setUseFiles(useFile);
        runtime.setKeepTmp(keepTmp);

        runtime.execute(inFile, outFile);
    }

    /**
     * Works on caller-owned streams: execute flushes out but closes neither out nor in.
     */
    public static void runPipeline(final String runtimePath, final InputStream in, final OutputStream out, final boolean debug, final boolean useFile, final boolean keepTmp) throws Exception {
        PipelineRuntime runtime = null;

        runtime = new PipelineRuntime(runtimePath, debug);
        runtime.setUseFiles(useFile);
        runtime.setKeepTmp(keepTmp);

        runtime.execute(in, out);
    }

    /**
     * führe die Transformation durch:
     * <ul><li>InputAdapter</li>
     *     <li>Mapping</li>
     *     <li>OutputAdapter</li>
     * </ul>
     *
     * @param inStream
     * @param outStream
     * @throws Exception
     */
    private void execute(final InputStream inStream, final OutputStream outStream) throws Exception {

        // Each stage's result is kept in its own variable so the finally block can close every
        // intermediate stream that was opened, last stage first, at whatever stage a failure
        // happened.
        InputStream inAdapterResult = null;
        InputStream mappingResult = null;
        InputStream outAdapterResult = null;
        final RunXSLPipeline pipeRunner = new RunXSLPipeline(XsltTransformerFactory.DEFAULT, this.isDebug(), this.isUseFiles(), this.isKeepTmp());

        try {
            byte[] buffer = null;
            int bytesRead = 0;

            // zuerst InputAdapter
            inAdapterResult = pipeRunner.executeInputAdapter(inStream, this.inAdapter);

            // anschließend Mapping
            mappingResult = pipeRunner.executeMapping(inAdapterResult, this.getMappingAsStream());

            // abschließend Outputadapter
            outAdapterResult = pipeRunner.executeOutputAdapter(mappingResult, this.outAdapter);

            // transferiere die Daten in den out-Stream
            buffer = new byte[8196];
            // Copies in 8196-byte chunks until read returns -1; a read of 0 bytes writes nothing
            // and the loop goes on.
            bytesRead = 0;
            while ((bytesRead = outAdapterResult.read(buffer)) > -1) {
                outStream.write(buffer, 0, bytesRead);
            }
            // Flushing pushes any buffered bytes to the caller's stream, which stays open.
            outStream.flush();

        } finally {
            if (outAdapterResult != null) {
                outAdapterResult.close();
            }
            if (mappingResult != null) {
                mappingResult.close();
            }
            if (inAdapterResult != null) {
                inAdapterResult.close();
            }
            // outStream wird hier nicht geschlossen (kann System.out sein)
        }

    }

    /**
     * A null path selects standard input or output; File objects are made only for given paths.
     */
    private void execute(final String inFilePath, final String outFilePath) throws Exception {

        final RunXSLPipeline pipeRunner = new RunXSLPipeline(XsltTransformerFactory.DEFAULT, this.isDebug(), this.isUseFiles(), this.isKeepTmp());

        if (this.isDebug()) {
            System.out.println(CommonMessages.PipelineRuntime_verbose_mode + this.isDebug());
            System.out.println(CommonMessages.PipelineRuntime_use_temporary + this.isUseFiles());
            System.out.println(CommonMessages.PipelineRuntime_keep_tmp + this.isKeepTmp());
            System.out.println(CommonMessages.PipelineRuntime_input_file + (inFilePath == null ? CommonMessages.PipelineRuntime_stdin : inFilePath));
            System.out.println(CommonMessages.PipelineRuntime_output_file + (outFilePath == null ? CommonMessages.PipelineRuntime_stdout : outFilePath));
            System.out.println();
        }

        File inFile = null;
        File outFile = null;

        if (inFilePath != null) {
            inFile = new File(inFilePath);
        }

        if (outFilePath != null) {
            outFile = new File(outFilePath);
        }

        InputStream inStream = null;
        OutputStream out = null;

        try {
            // Input is opened only when there is no input adapter or the adapter asks for input;
            // otherwise no input file is touched and inStream is passed on as null.
            if ((this.inAdapter != null && this.inAdapter.requiresInput()) || this.inAdapter == null) {

                if (inFile != null) {
                    inStream = new FileInputStream(inFile);
                } else {
                    inStream = System.in;
                }
            }

            if (outFile != null) {
                // FileOutputStream creates or truncates the output file before the pipeline runs,
                // so a failure before the copy loop leaves it empty.
                out = new FileOutputStream(outFile);
            } else {
                out = System.out;
            }

            this.execute(inStream, out);

        } finally {

            // System.out stays open for the rest of the process.
            if (out != null && out != System.out) {
                out.close();
            }
            // When no input file was given, inStream is System.in and is closed here as well.
            if (inStream != null) {
                inStream.close();
            }

        }
    }

    /**
     * Returns null, without an exception, for a null or empty path and for a path whose resource
     * is not found (with a debug message in that case); otherwise the resource's XML is turned
     * into an adapter by configureAdapter.
     */
    private Adapter getAdapter(final String adapterPath) throws Exception {

        Adapter adapter = null;
        InputStream adapterConfig = null;
        if (adapterPath != null && !adapterPath.isEmpty()) {
            try {
                adapterConfig = this.getClass().getClassLoader().getResourceAsStream(createResourcePath(adapterPath));
                if (adapterConfig != null) {
                    adapter = configureAdapter(adapterConfig);
                } else {
                    if (this.isDebug()) {
                        System.out.println(CommonMessages.PipelineRuntime_loading_adapter_config_failed);
                    }
                }
            } finally {
                if (adapterConfig != null) {
                    adapterConfig.close();
                }
            }
        }

        return adapter;
    }

    /**
     * erzeuge einen Ressourcen-Pfad für den ClassLoader
     * 	Annahme:<br/>
     *  man kann relativ adressieren wenn ein resource-Ordner
     *  im Classpath (bei generierter jar eben auch) liegt
     * @param path
     * @return
     */
    private String createResourcePath(final String path) {

        // Example: "/p/a.xep" becomes "resources/p/a.xep" and "p/a.xep" becomes the same, so both
        // forms resolve from the class-path root without a leading slash.
        String prefix = null;

        if (path.startsWith("/")) {
            prefix = "resources";
        } else {
            prefix = "resources/";
        }

        return prefix + path;
    }

    /**
     * Unlike a missing adapter configuration, a missing pipeline description is an error:
     * IllegalArgumentException is thrown with the path, and parse errors from SAXReader propagate.
     */
    private Document readPipelineDesc(final String runtimePath) throws Exception {

        InputStream pipelineDescStream = null;
        Document pipe = null;

        try {
            pipelineDescStream = this.getClass().getClassLoader().getResourceAsStream(createResourcePath(runtimePath));

            if (pipelineDescStream == null) {
                throw new IllegalArgumentException(CommonMessages.PipelineRuntime_looking_up_of_pipeline_failed_for_path + runtimePath);
            }
            pipe = new SAXReader().read(pipelineDescStream);
        } finally {
            if (pipelineDescStream != null) {
                pipelineDescStream.close();
            }
        }

        return pipe;
    }

    /**
     * Each call opens a new stream from the class path; a path that is set but not found also
     * yields null.
     */
    private InputStream getMappingAsStream() {
        if (this.isDebug()) {
            System.out.println(CommonMessages.PipelineRuntime_using_mapping + this.mappingPath);
        }
        // Without a Mapping element there is no mapping, and null passes the data through.
        return this.mappingPath == null ? null : this.getClass().getClassLoader().getResourceAsStream(createResourcePath(this.mappingPath));
    }

    /**
     * konfiguriere einen Adapter
     * @param adapterContent
     * @return
     * @throws Exception
     */
    private static Adapter configureAdapter(final InputStream adapterContent) throws DocumentException, Exception {

        Adapter adapter = null;

        try {
            final Document adapterDoc = new SAXReader().read(adapterContent);
            adapter = new AdapterFactoryClasspath().makeAdapter(adapterDoc);
        } finally {
            adapterContent.close();
        }
        return adapter;
    }

    /**
     * erzeuge eine Liste von im Classloader vetügbaren Pipelines
     * @return
     */
    public static List<String> listPipelines() {
        final List<String> list = new ArrayList<String>();

        final ClassLoader jarLoader = PipelineRuntime.class.getClassLoader();
        URL thisURL = null;
        URL jarURL = null;

        String className = PipelineRuntime.class.getName();
        className = className.replace('.', '/');
        className += ".class";

        // The class is located as a resource, e.g.
        // "de/lanritro/xe/pipeline/export/PipelineRuntime.class", to learn which jar it was
        // loaded from.
        thisURL = jarLoader.getResource(className);
        // A class loaded from a class directory, not from a jar, has no "!" and no jar to list.
        if (thisURL.toString().lastIndexOf("!") < 0) {
            return list;
        }

        // create the path to the jar-file and get it's contenst
        // remove the "!" in the url to construct a new url we can adress (sadly it looks like file:<path>!<classfilepath>
        String jarSpec = thisURL.toString().substring(0, thisURL.toString().lastIndexOf("!"));
        // Example: "jar:file:/opt/app.jar!/de/...class" is cut at the last "!" to
        // "jar:file:/opt/app.jar" and then from "file:" to "file:/opt/app.jar".
        jarSpec = jarSpec.substring(jarSpec.indexOf("file:"));
        JarInputStream jarInStream = null;

        try {
            jarURL = new URL(jarSpec);
            jarInStream = new JarInputStream(jarURL.openStream());
            JarEntry entry = null;

            while ((entry = jarInStream.getNextJarEntry()) != null) {
                if (entry.getName().endsWith(".xep")) {
                    // Only the first path segment is dropped: "resources/a.xep" gives "a.xep" and
                    // "resources/sub/b.xep" gives "sub/b.xep", the form createResourcePath
                    // expects; a name without "/" is kept whole, since -1 + 1 is 0.
                    list.add(entry.getName().substring(entry.getName().indexOf("/") + 1));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (jarInStream != null) {
                try {
                    jarInStream.close();
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return list;
    }
    // getter + setter

    /**
     * @return the debug
     */
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * @param debug the debug to set
     */
    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    /**
     * @return the useFiles
     */
    public boolean isUseFiles() {
        return this.useFiles;
    }

    /**
     * @param useFiles the useFiles to set
     */
    public void setUseFiles(final boolean useFiles) {
        this.useFiles = useFiles;
    }

    /**
     * @return the keepTmp
     */
    public boolean isKeepTmp() {
        return this.keepTmp;
    }

    /**
     * @param keepTmp the keepTmp to set
     */
    public void setKeepTmp(final boolean keepTmp) {
        this.keepTmp = keepTmp;
    }


}
