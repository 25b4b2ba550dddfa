/*
 * Runs ReplaceValueAndCopyFile in a separate JVM and checks its exit code and the files it leaves
 * behind. Each test writes input files into a temporary folder, passes the strings to replace, the
 * source folder and name, and the target folder and name as arguments, and then reads the results
 * back as UTF-8.
 */
package com.ds.vxb.install.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplaceValueAndCopyFileTest {

    /**
     * A fresh folder is created for each test and removed afterwards, so every test can reuse the
     * folder names "in" and "out".
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int run(String gatewayHome, String... args) throws Exception {
        // The four extra slots hold the java binary, "-cp", the test class path and the main class
        // name; the caller's arguments are copied in after them.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = ReplaceValueAndCopyFile.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO sends the child's output to this test's console.
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        // When gatewayHome is null, the child gets only the inherited environment.
        if (gatewayHome != null) {
            builder.environment().put("GATEWAY_HOME", gatewayHome);
        }
        // Blocks until the child exits and returns its exit code.
        return builder.start().waitFor();
    }

    private File write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void replacesLastOccurrencePerLineAndCopies() throws Exception {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        // The source mixes \r\n and \n endings and has no final newline; the expected output has
        // only \n endings and ends with a newline.
        File source = write(in, "app.properties", "a=a\r\nport=80\nkeep");

        assertEquals(0, run(null, "a", "b", in.getPath(), "app.properties", out.getPath(), "new.properties"));

        assertEquals("a=b\nport=80\nkeep\n", read(new File(out, "new.properties")));
        assertEquals("a=a\r\nport=80\nkeep", read(source));
        // No leftover file named after the source with a "1" suffix.
        assertFalse(new File(in, "app.properties1").exists());

        // A missing target folder fails the run.
        assertEquals(1, run(null, "a", "b", in.getPath(), "app.properties", new File(out, "missing").getPath(), "new.properties"));
    }

    @Test
    public void replacesEveryOccurrenceWithAll() throws Exception {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        // The second line puts the search text inside both the key and the value.
        write(in, "app.properties", "a=a\nx.a=a.b\n");

        assertEquals(0, run(null, "a", "b", in.getPath(), "app.properties", out.getPath(), "new.properties", "all"));

        assertEquals("b=b\nx.b=b.b\n", read(new File(out, "new.properties")));

        // A temp file that cannot be written fails the run and keeps the target.
        assertTrue(new File(out, "new.properties1").mkdir());
        // If anything had been written, replacing b with c would have changed every b in the
        // target.
        assertEquals(1, run(null, "b", "c", in.getPath(), "app.properties", out.getPath(), "new.properties", "all"));
        assertEquals("b=b\nx.b=b.b\n", read(new File(out, "new.properties")));
    }

    @Test
    public void updatesExistingTargetInPlace() throws Exception {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        File source = write(in, "app.properties", "host=localhost\n");
        // The target has a line that the source lacks, so a kept "port=80" shows that the target's
        // own text was edited.
        File target = write(out, "new.properties", "host=localhost\nport=80\n");

        assertEquals(0, run(null, "localhost", "gw01", in.getPath(), "app.properties", out.getPath(), "new.properties"));

        assertEquals("host=gw01\nport=80\n", read(target));
        assertEquals("host=localhost\n", read(source));
        assertFalse(new File(out, "new.properties1").exists());

        assertTrue(new File(out, "new.properties1").mkdir());
        assertEquals(1, run(null, "gw01", "gw02", in.getPath(), "app.properties", out.getPath(), "new.properties"));
        assertEquals("host=gw01\nport=80\n", read(target));
    }

    @Test
    public void defaultsToConfigUnderGatewayHomeAndSourceName() throws Exception {
        File in = tmp.newFolder("in");
        File config = tmp.newFolder("home", "config");
        File home = config.getParentFile();
        write(in, "app.properties", "host=localhost\n");

        // The empty target folder and name make the tool use GATEWAY_HOME/config and the source
        // file's name.
        assertEquals(0, run(home.getPath(), "localhost", "gw01", in.getPath(), "app.properties", "", ""));

        assertEquals("host=gw01\n", read(new File(config, "app.properties")));
    }

    @Test
    public void missingSourceExitsWith1000AndWritesNothing() throws Exception {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");

        // The assertion takes the low eight bits of 1000, which is 232, as the exit code the child
        // returns.
        assertEquals(1000 & 0xFF, run(null, "a", "b", in.getPath(), "app.properties", out.getPath(), "new.properties"));

        // Neither folder gains a file, not even a temporary one.
        assertEquals(0, out.list().length);
        assertEquals(0, in.list().length);
    }
}
