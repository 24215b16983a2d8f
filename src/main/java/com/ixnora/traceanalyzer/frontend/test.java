/*
 * Prints whether a sample wait trace line contains nam='...' and then the quoted wait name.
 */
package com.ixnora.traceanalyzer.frontend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class test {
    private static final Pattern wtype = Pattern.compile("nam='[A-Za-z \\*]*'");
    
    public test() {
        String waitNode = "WAIT #13: nam='SQL*Net message to client' ela= 3 driver id=1650815232 #bytes=1 p3=0 obj#=-1 tim=1156835389744193"; 
        Matcher m;
        m = wtype.matcher(waitNode);
        System.out.println(m.find());
        // Adding 5 skips "nam='" and subtracting 1 drops the closing quote, giving SQL*Net message
        // to client.
        System.out.println(waitNode.substring(m.start() + 5, m.end() - 1));

    }
    
    
    
    public static void main(String[] args) {
        new test();
    }
}
