/*
 * Turns a Python traceback, given as text lines, into a Java exception. The message is the
 * traceback's last line followed by the supplied message. The stack trace is rebuilt from the
 * traceback's frame lines.
 */
package com.meltatia.androidbridge;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SXPythonException extends RuntimeException {
    public SXPythonException(final String message, final String[] traceback) {
        super(traceback[traceback.length - 1] + "\n" + message);

        setStackTrace(parsePythonTrace(traceback));
    }

    private StackTraceElement[] parsePythonTrace(String[] traceback){
        final Pattern stackTraceElement = Pattern.compile("\".*tmp_python_lib/(.*?)\", line ([0-9]+), in (.*)");
        StackTraceElement[] stackTrace = new StackTraceElement[traceback.length - 4];
        int index = 0;
        // Walks backwards from the second-to-last line to index 3, so the innermost Python frame
        // comes first, as in Java traces. Lines that do not match are skipped.
        for(int i=traceback.length - 2; i >= 3; i--){
            final String line = traceback[i];
            final Matcher matcher = stackTraceElement.matcher(line);
            if(!matcher.find() || matcher.groupCount() != 3) {
                continue;
            }
            String fileLocation = matcher.group(1);
            String file = new File(fileLocation).getName();
            // For example, pkg/mod.py becomes the class name pkg.mod with the file name mod.py.
            int dotIndex = fileLocation.lastIndexOf('.');
            if (dotIndex != -1) {
                fileLocation = fileLocation.substring(0, dotIndex);
            }
            fileLocation = fileLocation.replace('/', '.');
            final int lineNum = Integer.valueOf(matcher.group(2));
            final String classMethod = matcher.group(3);
            stackTrace[index++] = new StackTraceElement(fileLocation, classMethod, file, lineNum);
        }
        // Only the matched frames are kept, so skipped lines leave no empty slots.
        return Arrays.copyOf(stackTrace, index);
    }
}
