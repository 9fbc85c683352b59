package com.elneza.wp.tray;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptUtilsTest {
    @TempDir
    Path dir;

    /** The call returns at the timeout and the script is stopped there, so its later steps never run. */
    @Test
    void stopsAScriptThatOutlivesItsTimeout() throws Exception {
        long start = System.nanoTime();
        ScriptUtils.runScriptCmd(new String[] {"sh", "-c", "sleep 2; touch late"}, dir.toString(), 1);
        assertThat(System.nanoTime() - start).isLessThan(TimeUnit.MILLISECONDS.toNanos(1900));
        Thread.sleep(1500);
        assertThat(dir.resolve("late")).doesNotExist();
    }
}
