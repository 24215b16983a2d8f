package com.ixnora.traceanalyzer.frontend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Version information class.
 * 
 */
public class VersionInfo {

    private static final Logger logger = Logger.getLogger(VersionInfo.class.getName());
    /** The version number, e.g. 0.1 */
    public static final String VERSION = "0.1";
    /** The version date */
    public static final String DATE = "13th November 2006"; // Version Date
    
    /**
     * Obtains the build nubmer for this build. Looks and attempts to read a
     * file called build.properties, first from the class path and otherwise
     * from the working directory.
     *
     * @return the programs build number, or "0" if it can't be read
     */
    public static String getBuildNumber() {
        Properties buildProps = new Properties();
        try {
            // A resource found on the class path takes precedence, and the working directory is
            // then never checked.
            URL url = ClassLoader.getSystemClassLoader().getResource("build.properties");
            if (url != null) { // find the resource in the class path, e.g. in the jar
                try (InputStream in = url.openStream()) {
                    buildProps.load(in);
                }
            } else { // else try the working directory
                try (InputStream in = new FileInputStream(new File("build.properties"))) {
                    buildProps.load(in);
                }
            }
            
        } catch (IOException e) {
            // A missing or unreadable file is logged only at FINE level and falls through to the
            // default.
            logger.log(Level.FINE, "Unable to obtain build number from build.properties", e);
        }

        // "0" is also returned when the file loads but has no build.number key.
        return buildProps.getProperty("build.number", "0");
    }
}
