package com.elneza.wp.comms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;

/**
 * A pty pair made by socat for the serial tests: the stand-in opens {@link #device}, the program
 * {@link #program}. Skips the test when socat is not installed.
 */
public class SocatPty implements AutoCloseable {

    public final String device;
    public final String program;
    private final Process process;

    public SocatPty() throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/socat").canExecute() || new File("/usr/local/bin/socat").canExecute(), "socat missing");
        Path dir = Files.createTempDirectory("pty");
        device = dir.resolve("ups").toString();
        program = dir.resolve("com").toString();
        process = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + program)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(new File(device).exists() && new File(program).exists()); i++) {
            Thread.sleep(20);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
