/*
 * Accepts only regular files whose path ends in the extension "jar", in any letter case, for use
 * when listing a directory.
 */
package com.evsalin.tuxbot;

import java.io.File;
import java.io.FileFilter;

public class JarFilter implements FileFilter {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(File file) {
        String extension = "";
        // The last dot must come after the first character, so paths with no dot, or with their
        // only dot at index 0, are rejected.
        if (file.getPath().lastIndexOf('.') > 0) {
            // For "plugins/Foo.JAR" this yields "jar", so the file is accepted.
            extension = file.getPath().substring(file.getPath().lastIndexOf('.') + 1).toLowerCase();
            if (extension != "") {
                // The isFile check rejects a directory named like "x.jar".
                if (extension.equals("jar") && file.isFile()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    public String getDescription() {
        return null;
    }

}
