package com.zalratec;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The server stand-in (stubs/server), started once for all the tests with the README's command;
 * it stops with the JVM. What it prints goes to target/comic-server.log.
 */
public class TestServer {

    private static final File LOG = new File("target/comic-server.log");

    public static synchronized void start() throws Exception {
        // A system property, since each Robolectric sandbox has its own copy of this class.
        if (System.getProperty("comic.server") != null) {
            return;
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        final Process server = new ProcessBuilder(java, "stubs/server/ComicServer.java")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!output().contains("listening on http://127.0.0.1:8765/")) {
            if (!server.isAlive() || System.nanoTime() > end) {
                fail("the server stand-in did not start: " + output());
            }
            Thread.sleep(50);
        }
        System.setProperty("comic.server", "started");
    }

    private static String output() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The usage reports the server has recorded, as "type ext1 ext2". */
    public static List<String> reports() throws Exception {
        List<String> reports = new ArrayList<String>();
        for (String line : output().split("\n")) {
            if (line.startsWith("userlog ")) {
                reports.add(line.substring("userlog ".length()));
            }
        }
        return reports;
    }
}
