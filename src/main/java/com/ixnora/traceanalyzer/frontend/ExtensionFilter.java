package com.ixnora.traceanalyzer.frontend;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * This class implements the FileFilter and FileNameFilter interfaces. Just tell 
 * the consturctor what type of files are acceptable (.txt, .xls, etc), and you 
 * get a FileFilter and FileNameFilter in one convient class.
 *
 */
public class ExtensionFilter extends FileFilter implements FilenameFilter {
    
    private String extension;
    
    /**
     * Creates an instance of ExtensionFilter
     * @param extension the acceptable file extension - extension can have or not have a .
     */
    public ExtensionFilter(String extension) {
        if(extension != null) {
            if(extension.charAt(0) != '.') {
                this.extension = "." + extension;
            } else {
                this.extension = extension;                    
            }
        } else {
            this.extension = "";
        }
    }    
    
    /**
     * Determines if file should be displayed.
     *
     * @param dir  the directory
     * @param name the name of the file
     *
     * @return True if file is acceptable - false otherwise.
     */
    public boolean accept(File dir, String name) {
        boolean accept = false;
        File file = new File(dir, name);
        if(name.endsWith(this.extension) || file.isDirectory()) {
            accept = true;
        }
        
        return accept;
    }

    /**
     * Determines if file should be displayed.
     *
     * @param file The file in question
     *
     * @return True if file is acceptable - false otherwise.
     */
    public boolean accept(File file) {
        boolean accept = false;
        if(file.getName().endsWith(this.extension) || file.isDirectory()) {
            accept = true;
        }

        return accept;
    }

    /**
     * Returns a short description of this filter, built from the extension.
     * For example if the extension was ".txt" then the description will be
     * ".txt files"
     */
    public String getDescription() {
        return this.extension + " files";
    }
}
