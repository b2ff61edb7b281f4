/*
 * Checks how SXPythonException turns a Python traceback into a Java exception. The last line plus
 * the given JSON become the message, and each file frame under the library path becomes a
 * StackTraceElement. The last test checks that an SXPythonPlayer that failed on bad input can be
 * run again and reach its ready state.
 */
package com.meltatia.androidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SXPythonExceptionTest {
    @Test
    public void tracebackBecomesMessageAndFrames() {
        String[] traceback = {
                "Python error in renderer-picker",
                "Traceback (most recent call last):",
                "  File \"<string>\", line 1, in <module>",
                "  File \"/data/tmp_python_lib/director/player.py\", line 41, in run",
                "  File \"/data/tmp_python_lib/director/project.py\", line 88, in load",
                "KeyError: 'content'"};

        SXPythonException exception = new SXPythonException("{}", traceback);

        assertEquals("KeyError: 'content'\n{}", exception.getMessage());
        StackTraceElement[] frames = exception.getStackTrace();
        // The "<string>" module frame is dropped. The two library frames come innermost first, the
        // reverse of Python's most-recent-last order, and the path after tmp_python_lib becomes a
        // dotted module name.
        assertEquals(2, frames.length);
        assertEquals(new StackTraceElement("director.project", "load", "project.py", 88), frames[0]);
        assertEquals(new StackTraceElement("director.player", "run", "player.py", 41), frames[1]);
    }

    @Test
    public void sourceLinesBetweenFramesAreSkipped() {
        String[] traceback = {
                "Python error in renderer-picker",
                "Traceback (most recent call last):",
                "  File \"<string>\", line 1, in <module>",
                "  File \"/data/tmp_python_lib/director/player.py\", line 41, in run",
                "    project.load(content)",
                "  File \"/data/tmp_python_lib/director/project.py\", line 88, in load",
                "    return content['video']",
                "KeyError: 'video'"};

        // Here an indented source line follows each frame line, and the expected frames are still
        // only the two built from the "File" lines.
        StackTraceElement[] frames = new SXPythonException("{}", traceback).getStackTrace();
        assertEquals(2, frames.length);
        assertEquals(new StackTraceElement("director.player", "run", "player.py", 41), frames[1]);
    }

    @Test
    public void aPlayerRunAgainAfterAnErrorBecomesReady() {
        SXPythonPlayer player = new SXPythonPlayer("avrender_with_director", "renderer-picker");
        player.run("not a project");
        // Input that is not a project makes waitForReadyState throw instead of returning false.
        assertThrows(SXPythonException.class, player::waitForReadyState);

        player.run("{\"content\": []}");
        assertTrue(player.waitForReadyState());
    }
}
