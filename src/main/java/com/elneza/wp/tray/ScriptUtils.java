/*
 * Runs external commands in a given working directory with a time limit, and reports the outcome
 * as a CmdResult built from the exit code or an exception. When an output stream is supplied,
 * stdout and stderr go to a temp file that is copied into the stream only if the command ends in
 * time, and then deleted. runScriptCmd gives exec an in-memory UTF-8 buffer and a writer over it.
 * findScript picks the given path if it exists, or a same-named file in the script folder
 * otherwise.
 */
package com.elneza.wp.tray;

import com.elneza.wp.tray.model.CmdResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * script helper functions.
 *
 */
public class ScriptUtils {
    private static final Logger log = LoggerFactory.getLogger(ScriptUtils.class);

    /**
     * Get script file, falling back to the `script` folder under the working directory.
     *
     * @param name
     * @return
     */
    public static File findScript(final String name) {
        // The name is used as given: absolute, or relative to the working directory.
        File file = new File(name);
        if (file.exists()) {
            return file;
        }
        File scriptDir = new File(System.getProperty("user.dir"), "script");
        // Only the last path part is kept, e.g. "bin/start.sh" maps to <user.dir>/script/start.sh,
        // and that file is returned whether or not it exists.
        return new File(scriptDir, FilenameUtils.getName(name));
    }

    /**
     * Run script command.
     *
     * @param cmd command
     * @param exePath exec path
     */
    public static void runScriptCmd(final String[] cmd, final String exePath, final int timeout) {
        // The 512 bytes are only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(512);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
            exec(cmd, exePath, timeout, output);
        } catch (Exception e) {
            // An exception message is written into the same buffer, after any output exec already
            // copied there.
            if (writer != null) {
                writer.println(e.getMessage());
            }
            return;
        } finally {
            if (writer != null) {
                // flush pushes the encoded text into the buffer before the writer closes.
                writer.flush();
                writer.close();
            }
        }

    }

    /**
     * Execute command.
     *
     * @return result of the command; failed if it could not run or exited with a non-zero code.
     */
    private static CmdResult exec(final String[] cmd, final String exePath, final int waitTime,
        final OutputStream out) {
        // The two flags are always changed together, so isFailed is always the opposite of
        // isSuccess.
        boolean isSuccess = true;
        boolean isFailed = false;
        // Stays empty except on the exception path.
        String errorInfo = "";
        ProcessBuilder builder = new ProcessBuilder().command(cmd);
        File tmpFile = null;
        Process process = null;

        log.info("exePath:" + exePath);

        try {
            // exePath becomes the working directory; if that directory does not exist, start
            // throws an IOException, which is handled below.
            builder.directory(new File(exePath));
            // stdOut and stdErr into one error stream.
            builder.redirectErrorStream(true);
            log.info("完整命令: {}", String.join(" ", builder.command()));

            if (out != null) {
                // The name comes from the current time in hex, so each run gets its own file in
                // the temp directory.
                tmpFile = new File(SystemUtils.getJavaIoTmpDir(),
                    "exec-" + Long.toHexString(System.currentTimeMillis()) + ".log");
                builder.redirectError(tmpFile);
                builder.redirectOutput(tmpFile);
            }
            process = builder.start();
            // waitFor returns false if the process is still running after waitTime seconds.
            Boolean notTimeOut = process.waitFor(waitTime, TimeUnit.SECONDS);
            log.info("process.waitFor({}, TimeUnit.SECONDS) notTimeOut:{}", waitTime, notTimeOut);
            if (Boolean.TRUE.equals(notTimeOut)) {
                if (out != null) {
                    // Captured output reaches out only on this in-time path.
                    org.apache.commons.io.FileUtils.copyFile(tmpFile, out);
                }
                // Only exit code 0 counts as success; every other code is reported as failure.
                int exitCode = process.exitValue();
                log.info("if exitCode:" + exitCode);
                if (exitCode != 0) {
                    isSuccess = false;
                    isFailed = true;
                }
            } else {
                try {
                    // After a timeout, exitValue throws on a process that is still running, which
                    // is counted as failure; an exit code of 0 is possible only if the process
                    // ended just after the wait.
                    int exitCode = process.exitValue();
                    log.info("else existCode:" + exitCode);
                    if (exitCode != 0) {
                        isSuccess = false;
                        isFailed = true;
                    }
                } catch (Exception e) {
                    log.error("process.exitValue() error:{}", e.getMessage());
                    isSuccess = false;
                    isFailed = true;
                }

            }
        } catch (Exception e) {
            // The message holds the joined command and the cause, and it is also written to out.
            String error = "Failed to exec: " + StringUtils.join(cmd, " ") + ", because of : " + e.getMessage();
            log.error(error);

            if (out != null) {
                try {
                    out.write(error.getBytes());
                } catch (IOException e1) {
                    // ignore
                }
            }
            isSuccess = false;
            isFailed = true;
            errorInfo = error;
        } finally {
            if (process != null) {
                // A process that timed out is terminated here; one that already ended is
                // unaffected.
                process.destroy();
            }

            // delete temporary file
            if (tmpFile != null && tmpFile.exists()) {
                if (tmpFile.isFile()) {
                    try {
                        File deletedFile = org.apache.commons.io.FileUtils.delete(tmpFile);
                        log.info("tmpFile delete result:" + deletedFile);
                    } catch (Exception e) {
                        log.info("tmpFile delete error:" + e.getMessage());
                    }
                }
            }

            if (out != null) {
                // The flush lets a buffered stream, such as runScriptCmd's writer target, receive
                // the copied bytes.
                try {
                    out.flush();
                } catch (IOException e) {
                    log.error("out.flush()");
                }
            }
        }

        // The third argument is always empty, and the fourth is non-empty only after an exception.
        CmdResult cmdResult = new CmdResult(isSuccess, isFailed, "", errorInfo);
        log.info("exec sshResult:" + cmdResult);
        return cmdResult;
    }
}
