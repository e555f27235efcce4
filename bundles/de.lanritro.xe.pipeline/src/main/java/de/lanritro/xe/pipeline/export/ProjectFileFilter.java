/*
 * Accepts every path that is not a regular file, such as a directory, and of regular files only
 * those whose names end in .xea, .xep or .xsl; case matters, so "A.XSL" is rejected.
 */
package de.lanritro.xe.pipeline.export;

import java.io.File;
import java.io.FileFilter;

public class ProjectFileFilter implements FileFilter {

    @Override
    public boolean accept(File f) {
        boolean accept = true;
        if (f.isFile()) {
            String fName = f.getName();
            if (
                    !fName.endsWith(".xea") &&
                    !fName.endsWith(".xep") &&
                    !fName.endsWith(".xsl")
                    ) {
                accept = false;
            }
        }

        return accept;
    }

}
