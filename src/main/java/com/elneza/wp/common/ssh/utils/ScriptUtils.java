package com.elneza.wp.common.ssh.utils;

import static com.elneza.wp.common.core.response.ResultCode.COMMAND_RUN_FAILED;
import static com.elneza.wp.common.core.response.ResultCode.COMMON_OBJECT_NOT_EXIST;
import static com.elneza.wp.common.core.response.ResultCode.HIBERNATE_EXE_EXCEPTION;
import static com.elneza.wp.common.core.response.ResultCode.HIBERNATE_EXE_TIME_OUT;
import static com.elneza.wp.common.core.response.ResultCode.OS_NOT_SUPPORTED;
import static com.elneza.wp.common.core.response.ResultCode.SCRIPT_CAN_NOT_EXE;
import static com.elneza.wp.common.core.response.ResultCode.SCRIPT_EXE_EXCEPTION;
import static com.elneza.wp.common.core.response.ResultCode.SCRIPT_EXE_TIME_OUT;
import static com.elneza.wp.common.core.response.ResultCode.SCRIPT_NOT_EXIST;
import static com.elneza.wp.common.core.response.ResultCode.SHUTDOWN_EXE_EXCEPTION;
import static com.elneza.wp.common.core.response.ResultCode.SHUTDOWN_EXE_TIME_OUT;
import static com.elneza.wp.common.core.response.ResultCode.SUCCESS;
import static com.elneza.wp.common.core.response.ResultCode.SYSTEM_EXECUTION_ERROR;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.RuntimeUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.common.ssh.event.ExeScriptEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import monitor1.ShareMemFuns;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.springframework.util.StopWatch;

/**
 * script util
 */
@Slf4j
public class ScriptUtils extends RuntimeUtil {
    private static final String RUN_SCRIPT = "script";
    private static final String HIBERNATE = "hibernate";
    private static final String SHUTDOWN = "shutdown";

    /**
     * find script file from current folder
     */
    public static File findScript(String name) {
        // The name is first tried as given, relative to the working directory; otherwise only its
        // last path element is looked up in the script folder.
        File file = new File(name);
        if (file.exists()) {
            return file;
        }
        File scriptDir = new File(FileUtils.getCurrentPath(), RUN_SCRIPT);
        // The returned file may not exist; callers check exists() before running it.
        return new File(scriptDir, FileUtils.getName(name));
    }

    public static SshResult runScript(File script, String description, boolean isScriptExeByService, Integer timeout, boolean isTest) {
        // A null timeout means 60 seconds; the value is passed to waitFor as seconds.
        int waitTime = 60;
        if (Objects.nonNull(timeout)) {
            waitTime = timeout;
        }
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String info = "";
        String errorInfo = "";
        // construct output stream, the content write both to memory and local file
        ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
        // In test mode output stays memory only and nothing is written to the log file.
        OutputStream output = byteArrayOutput;
        PrintWriter writer = null;
        try {
            // local save the script output for later viewing
            if (!isTest) {
                File scriptLogFile = new File(FileUtils.getCurrentPath(), "logs/script.log");
                // Append mode, so each run adds to logs/script.log instead of replacing it.
                FileOutputStream fileOutputStream = new FileOutputStream(scriptLogFile, true);
                BufferedOutputStream fileBufferedOutput = new BufferedOutputStream(fileOutputStream);

                // Tee stream: every byte goes to the memory buffer and to the log file. Only
                // write(int) is overridden, so bulk writes reach it one byte at a time. close
                // releases only the file stream, since the memory buffer needs no closing.
                output = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        byteArrayOutput.write(b);
                        fileBufferedOutput.write(b);
                    }

                    @Override
                    public void flush() throws IOException {
                        byteArrayOutput.flush();
                        fileBufferedOutput.flush();
                    }

                    @Override
                    public void close() throws IOException {
                        IoUtil.close(fileBufferedOutput);
                    }
                };
            }
            // use UTF-8 to write script output
            writer = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));

            // start time
            StopWatch watch = new StopWatch();
            watch.start();

            // print title
            writer.println();
            writer.println(String.format("%s - exe script: %s", DateUtils.getTime(), script.getPath()));
            writer.printf(" %s", description);
            writer.println();
            writer.println("***** script output *****");

            // if script file does not exist
            if (!script.exists()) {
                code = COMMON_OBJECT_NOT_EXIST.getCode();
                errorInfo = COMMON_OBJECT_NOT_EXIST.getMessage();
                watch.stop();
                return new SshResult(isSuccess, isFailed, code, output.toString(), errorInfo);
            }

            // ensure that should have execution permission
            boolean executableResult = ensureExecutable(script, waitTime, RUN_SCRIPT);

            // if script cannot be executed
            if (!executableResult) {
                code = SCRIPT_CAN_NOT_EXE.getCode();
                errorInfo = SCRIPT_CAN_NOT_EXE.getMessage();
                isSuccess = false;
                isFailed = true;
                watch.stop();
                writer.flush();
                return new SshResult(isSuccess, isFailed, code, outputToString(byteArrayOutput), errorInfo);
            }
            // run script, initialize the default command
            String[] cmd = {normalize(script.getPath())};
            // Windows, not Service call, start new window to run shell
            if (SystemUtils.IS_OS_WINDOWS && !isScriptExeByService) {
                // start takes this quoted argument as the window title and returns once the new
                // window opens without waiting for it, so the wait, exit code and output that
                // follow belong to the cmd launcher, not to the script.
                cmd = new String[]{"cmd", "/c", "start", "Winpower - Run shutdown script", cmd[0]};
            }

            // Pushes the buffered header through the writer before exeScript copies script output
            // straight into the same stream, so the header comes before the script text instead of
            // after it.
            writer.flush();

            SshResult execResult = exeScript(cmd, waitTime, output);
            // take over the execution result
            isSuccess = execResult.isSuccess();
            isFailed = execResult.isFailed();
            code = execResult.getCode();
            errorInfo = execResult.getError();
            info = execResult.getInfo();
            writer.println();

            watch.stop();

            // formatting time (seconds)
            NumberFormat nf = NumberFormat.getNumberInstance();
            // For example 3.14159 s prints "3.14" and 1234.5 prints "1234.5" with no grouping
            // separator; the decimal mark follows the default locale.
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(2);
            double seconds = watch.getTotalTimeSeconds();

            writer.println(StringUtils.repeat("*", 60));
            writer.printf("%s - Finished in %ss", DateUtils.getTime(), nf.format(seconds));
            writer.flush();
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = SCRIPT_EXE_EXCEPTION.getCode();
            errorInfo = e.getMessage();
            if (writer != null) {
                writer.println(e.getMessage());
            }
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
        // When exeScript reported "no data" (empty script output), info is empty and the header
        // and footer are dropped. Otherwise info is the whole captured text decoded as UTF-8,
        // including after an exception.
        info = "no data".equals(info) ? "" : outputToString(byteArrayOutput);
        SshResult result = new SshResult(isSuccess, isFailed, code, info, errorInfo);
        log.debug("runScript sshResult:" + result);
        return result;
    }

    /**
     * Test the specified script file
     *
     * @param script script file that needs to be tested
     * @param output print error messages like "permission denied, not have permission" or other else
     * @return SshResult
     */
    public static SshResult testScript(File script, ByteArrayOutputStream output, boolean isScriptExeByService, Integer timeout) {
        int waitTime = 60;
        if (Objects.nonNull(timeout)) {
            waitTime = timeout;
        }
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";
        PrintWriter writer = null;

        try {
            writer = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
            // judge whether the input script exists
            if (script.exists()) {
                // ensure that should has execution permission
                boolean executableResult = ensureExecutable(script, waitTime, RUN_SCRIPT);
                // if script cannot be executed
                if (!executableResult) {
                    code = SCRIPT_CAN_NOT_EXE.getCode();
                    errorInfo = SCRIPT_CAN_NOT_EXE.getMessage();
                    isSuccess = false;
                    isFailed = true;
                    return new SshResult(isSuccess, isFailed, code, output.toString(StandardCharsets.UTF_8), errorInfo);
                }
                // run script, initialize the default command
                log.info("script.getPath():" + script.getPath());
                String[] cmd = {normalize(script.getPath())};
                log.info("String[] cmd:" + Arrays.toString(cmd));
                // Windows, not Service call, start new window to run shell
                if (SystemUtils.IS_OS_WINDOWS && !isScriptExeByService) {
                    cmd = new String[]{"cmd", "/c", "start", "Winpower - Test script", cmd[0]};
                    log.info("cmd:" + Arrays.toString(cmd));
                }
                SshResult execResult = exeScript(cmd, waitTime, output);
                // If execResult fails.
                if (execResult.isFailed()) {
                    isSuccess = false;
                    isFailed = true;
                    code = execResult.getCode();
                    errorInfo = execResult.getError();
                }
            } else {
                isSuccess = false;
                isFailed = true;
                code = SCRIPT_NOT_EXIST.getCode();
                errorInfo = SCRIPT_NOT_EXIST.getMessage();
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = SCRIPT_EXE_EXCEPTION.getCode();
            errorInfo = e.getMessage();
            if (writer != null) {
                writer.println(e.getMessage());
            }
        } finally {
            // ByteArrayOutputStream.close has no effect, so the caller's buffer can still be read
            // below after the writer closes it.
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
        SshResult result = new SshResult(isSuccess, isFailed, code, output.toString(StandardCharsets.UTF_8), errorInfo);
        log.info(result.toString());
        return result;
    }

    public static SshResult runScriptInTrayIcon(File script, boolean isScriptExeByService, Integer timeout) {
        int waitTime = 60;
        if (Objects.nonNull(timeout)) {
            waitTime = timeout;
        }
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";
        try {
            // judge whether the input script exists
            if (script.exists()) {
                // ensure that should has execution permission
                boolean executableResult = ensureExecutable(script, waitTime, RUN_SCRIPT);
                // if script cannot be executed
                if (!executableResult) {
                    code = SCRIPT_CAN_NOT_EXE.getCode();
                    errorInfo = SCRIPT_CAN_NOT_EXE.getMessage();
                    isSuccess = false;
                    isFailed = true;
                    return new SshResult(isSuccess, isFailed, code, "", errorInfo);
                }
                // run script, initialize the default command
                log.info("script.getPath():" + script.getPath());
                String[] cmd = {normalize(script.getPath())};
                // Windows, not Service call, start new window to run shell
                if (SystemUtils.IS_OS_WINDOWS && !isScriptExeByService) {
                    cmd = new String[]{"cmd", "/c", "start", "Winpower - Test script", cmd[0]};
                }
                log.info("cmd:" + Arrays.toString(cmd));
                // resolve the "script" folder under the current path as exePath
                String exePath = FileUtils.normalizeNoEndSeparator(FileUtils.getCurrentPath());
                exePath = exePath + File.separator + RUN_SCRIPT;
                // Execution is handed to an ExeScriptEvent listener with the same working folder,
                // command and wait time. This method does not wait, so its result covers only the
                // checks and the publish.
                SpringUtil.getApplicationContext().publishEvent(new ExeScriptEvent(exePath, cmd, waitTime));
            } else {
                isSuccess = false;
                isFailed = true;
                code = SCRIPT_NOT_EXIST.getCode();
                errorInfo = SCRIPT_NOT_EXIST.getMessage();
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = SCRIPT_EXE_EXCEPTION.getCode();
            errorInfo = e.getMessage();
        }
        SshResult result = new SshResult(isSuccess, isFailed, code, "", errorInfo);
        log.info(result.toString());
        return result;
    }

    /**
     * make a file executable
     *
     * @param file input file
     * @return is executable
     */
    public static boolean ensureExecutable(File file, int waitTime, String commandType) {
        // if the file is executable, return true. else, try make file executable
        if (Files.isExecutable(Paths.get(file.toURI()))) {
            return true;
        }
        if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC) {
            // Linux or Mac system, change file permission
            String[] cmd = {"chmod", "+x", normalize(file.getPath())};
            return exeScript(cmd, waitTime, null).isSuccess();
        }
        return false;
    }

    /**
     * @param cmd         command
     * @param waitTime    timeout, unit: s
     * @param commandType command type
     * @return execution result
     */
    private static SshResult exeCommand(String cmd, int waitTime, String commandType) {
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";
        String info = "";
        Process process = null;
        BufferedReader errorReader = null;
        BufferedReader reader = null;

        log.info("执行命令: {}", cmd);
        try {
            // Runtime.exec(String) splits the command on whitespace, so no argument can contain a
            // space.
            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String outInfo;
            // Read the consol output to prevent jamming by filling up the pipe buffer
            while ((outInfo = reader.readLine()) != null) {
                log.debug(outInfo);
            }
            // wait process exit
            boolean result = process.waitFor(waitTime, TimeUnit.SECONDS);

            // stderr is read only after the wait. Any text on it counts as failure even when the
            // command exited normally, and the exit code is never checked.
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // output error logs
            StringBuilder errorOutBuilder = new StringBuilder();
            String errorOut;
            while ((errorOut = errorReader.readLine()) != null) {
                log.info(errorOut);
                errorOutBuilder.append(errorOut);
            }
            // the process exited within the timeout
            if (result) {
                // output error log, while the command execute failed
                if (StrUtils.isNotBlank(errorOutBuilder)) {
                    isSuccess = false;
                    isFailed = true;
                    info = errorOutBuilder.toString();
                }
            } else {
                // A timeout reports the command type's exception code, not a timeout code.
                isSuccess = false;
                isFailed = true;
                code = getExceptionErrorCode(commandType).getCode();
                errorInfo = getExceptionErrorCode(commandType).getMessage();
            }
        } catch (Exception e) {
            String error = "Failed to exeCommand: " + cmd + ", because of : " + e.getMessage();
            log.error(error);
            isSuccess = false;
            isFailed = true;
            code = COMMAND_RUN_FAILED.getCode();
            errorInfo = error;
        } finally {
            if (process != null) {
                process.destroy();
            }
            // close reader
            IoUtil.close(reader);
            IoUtil.close(errorReader);
        }
        SshResult sshResult = new SshResult(isSuccess, isFailed, code, info, errorInfo);
        log.debug("exeCommand sshResult:" + sshResult);
        return sshResult;
    }

    /**
     * Execute script using ProcessBuilder, wait until the execution is complete or times out, and copy the script
     * standard output and error output to the output stream
     *
     * @param cmd      script and params
     * @param waitTime timeout, unit: s
     * @param out      output stream
     * @return execution result
     */
    private static SshResult exeScript(String[] cmd, int waitTime, OutputStream out) {
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";
        String info = "";
        ProcessBuilder builder = new ProcessBuilder().command(cmd);
        File tmpFile = null;
        Process process = null;
        /* resolve the "script" folder under the current path as exePath */
        String exePath = FileUtils.normalizeNoEndSeparator(FileUtils.getCurrentPath());
        exePath = exePath + File.separator + RUN_SCRIPT;
        log.info("exePath:" + exePath);
        try {
            // set the current working directory for the script
            builder.directory(new File(exePath));
            // Merges stderr into stdout, so the redirectError call below has no separate effect
            // and both streams land in the one temp file in the order they were written.
            builder.redirectErrorStream(true);
            log.info("完整命令: {}", String.join(" ", builder.command()));
            if (out != null) {
                // output to the system IO temp folder
                tmpFile = new File(SystemUtils.getJavaIoTmpDir(), "exe-script-" + Long.toHexString(System.currentTimeMillis()) + ".log");
                builder.redirectError(tmpFile);
                builder.redirectOutput(tmpFile);
            }
            process = builder.start();
            // if timeout, the process will be destroy
            Boolean notTimeOut = process.waitFor(waitTime, TimeUnit.SECONDS);
            log.info("process.waitFor({}, TimeUnit.SECONDS) notTimeOut:{}", waitTime, notTimeOut);
            if (Boolean.TRUE.equals(notTimeOut)) {
                boolean isEmpty = FileUtils.isEmpty(tmpFile);
                if (isEmpty) {
                    log.info("script tmpFile out is empty");
                    // callers treat "no data" as empty script output
                    info = "no data";
                }
                // The temp file is copied into out only after the process has ended, so out
                // receives nothing while the script runs.
                if (out != null && !isEmpty) {
                    // tmpFile -> out
                    FileUtils.copyFile(tmpFile, out);
                }
                // a nonzero exit code is treated as failure
                int exitCode = process.exitValue();
                log.info("if exitCode:" + exitCode);
                // Any nonzero exit code marks failure; exit code 0 leaves the success defaults
                // in place.
                if (exitCode != 0) {
                    isSuccess = false;
                    isFailed = true;
                    code = getExceptionErrorCode(RUN_SCRIPT).getCode();
                    errorInfo = getExceptionErrorCode(RUN_SCRIPT).getMessage();

                }
            } else {
                try {
                    // If the process is still running, exitValue throws
                    // IllegalThreadStateException and the catch below reports the timeout code; a
                    // process that exited just after the wait returns its code instead.
                    int exitCode = process.exitValue();
                    log.info("else existCode:" + exitCode);
                    if (exitCode != 0) {
                        isSuccess = false;
                        isFailed = true;
                        code = getExceptionErrorCode(RUN_SCRIPT).getCode();
                        errorInfo = getExceptionErrorCode(RUN_SCRIPT).getMessage();
                    }
                } catch (Exception e) {
                    log.error("commandType = {},process.exitValue() error:{}", RUN_SCRIPT, e.getMessage());
                    isSuccess = false;
                    isFailed = true;
                    code = getTimeOutErrorCode(RUN_SCRIPT).getCode();
                    errorInfo = getTimeOutErrorCode(RUN_SCRIPT).getMessage();
                }
            }
        } catch (Exception e) {
            String error = "Failed to exeScript: " + StringUtils.join(cmd, " ") + ", because of : " + e.getMessage();
            log.error(error, e);
            if (out != null) {
                try {
                    // Writes the error text into out so the caller's captured output shows why the
                    // launch failed.
                    out.write(error.getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
            isSuccess = false;
            isFailed = true;
            code = COMMAND_RUN_FAILED.getCode();
            info = "";
            errorInfo = error;
        } finally {
            // Destroys the process whether it finished or timed out, so a timed-out process is not
            // left running after this method returns.
            if (process != null) {
                process.destroy();
            }
            if (tmpFile != null && tmpFile.exists() && tmpFile.isFile()) {
                try {
                    // The temp file is removed on every path; a failed delete is only logged.
                    boolean deleted = FileUtil.del(tmpFile);
                    log.info("tmpFile delete result:" + deleted);
                } catch (Exception e) {
                    log.info("tmpFile delete error:" + e.getMessage());
                }
            }
            // out is flushed but not closed; the caller owns it.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    log.error("out.flush()");
                }
            }
        }
        SshResult sshResult = new SshResult(isSuccess, isFailed, code, info, errorInfo);
        log.info("exeScript sshResult:" + sshResult);

        return sshResult;
    }

    /**
     * shutdown local OS
     *
     * @return success or error
     */
    public static SshResult shutdownOs() {
        int waitTime = 60;
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";

        try {
            // Execute the shutdown command on the OS, initialize the default command
            // -s, 关机; -f, 强制关闭正在运行的应用程序; -t 0, 无延时
            SshResult execResult = null;

            if (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_LINUX) {
                String cmd = "shutdown -s -f -t 0";
                if (SystemUtils.IS_OS_LINUX) {
                    cmd = "shutdown -P now";
                }
                execResult = exeCommand(cmd, waitTime, SHUTDOWN);
            } else if (SystemUtils.IS_OS_MAC) {
                // On macOS execResult stays null, so the check below is skipped and only an
                // exception can turn the result into a failure.
                ShareMemFuns.ShutdownOS();
            } else {
                // OS is not supported
                isSuccess = false;
                isFailed = true;
                code = OS_NOT_SUPPORTED.getCode();
                errorInfo = MessageFormat.format("OS {0} is not supported", SystemUtils.OS_NAME);
            }

            // process result, if execResult fails
            if (Objects.nonNull(execResult) && execResult.isFailed()) {
                isSuccess = false;
                isFailed = true;
                code = SHUTDOWN_EXE_EXCEPTION.getCode();
                errorInfo = execResult.getError();
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = SYSTEM_EXECUTION_ERROR.getCode();
            errorInfo = e.getMessage();
        }

        return new SshResult(isSuccess, isFailed, code, "", errorInfo);
    }

    /**
     * suspend local OS
     *
     * @return success or error
     */
    public static SshResult suspendOs() {
        int waitTime = 60;
        boolean isSuccess = true;
        boolean isFailed = false;
        String code = SUCCESS.getCode();
        String errorInfo = "";
        String info = "";

        try {
            // Execute suspend command on OS, initialize the default suspend command
            // -h, suspend to disk; -f, force close running applications
            SshResult execResult = null;

            if (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_LINUX) {
                // On Linux, use systemctl suspend instead of shutdown command
                String cmd = "shutdown -h -f";
                if (SystemUtils.IS_OS_LINUX) {
                    cmd = "systemctl suspend";
                }
                execResult = exeCommand(cmd, waitTime, HIBERNATE);
            } else if (SystemUtils.IS_OS_MAC) {
                ShareMemFuns.SuspendOS();
            } else {
                // OS is not supported
                isSuccess = false;
                isFailed = true;
                code = OS_NOT_SUPPORTED.getCode();
                errorInfo = MessageFormat.format("OS {0} is not supported", SystemUtils.OS_NAME);
            }

            // process result, if execResult fails
            if (Objects.nonNull(execResult) && execResult.isFailed()) {
                isSuccess = false;
                isFailed = true;
                code = HIBERNATE_EXE_EXCEPTION.getCode();
                errorInfo = execResult.getError();
                info = execResult.getInfo();
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = SYSTEM_EXECUTION_ERROR.getCode();
            errorInfo = e.getMessage();
        }
        SshResult sshResult = new SshResult(isSuccess, isFailed, code, info, errorInfo);
        log.info("suspendOs sshResult:" + sshResult);
        return sshResult;
    }

    /**
     * Normalize the path and, on Windows, quote it when it contains spaces
     *
     * @param path path
     * @return path
     */
    private static String normalize(String path) {
        path = FileUtil.normalize(path);
        // On Windows, paths containing a space are wrapped in double quotes, e.g. C:\my app\run.bat
        // becomes "C:\my app\run.bat".
        if (SystemUtils.IS_OS_WINDOWS && path.indexOf(' ') >= 0) {
            path = "\"" + path + "\"";
        }
        return path;
    }

    private static ResultCode getExceptionErrorCode(String commandType) {
        // commandType must not be null; any value other than hibernate or shutdown selects the
        // script code.
        if (commandType.equals(HIBERNATE)) {
            return HIBERNATE_EXE_EXCEPTION;
        } else if (commandType.equals(SHUTDOWN)) {
            return SHUTDOWN_EXE_EXCEPTION;
        }
        return SCRIPT_EXE_EXCEPTION;
    }

    private static ResultCode getTimeOutErrorCode(String commandType) {
        // Same mapping as above, returning the timeout codes; unknown types fall back to the
        // script timeout code.
        if (commandType.equals(HIBERNATE)) {
            return HIBERNATE_EXE_TIME_OUT;
        } else if (commandType.equals(SHUTDOWN)) {
            return SHUTDOWN_EXE_TIME_OUT;
        }
        return SCRIPT_EXE_TIME_OUT;
    }

    /**
     * Convert byte array to String with UTF-8, falling back to the platform default charset
     *
     * @return string format of baos
     */
    private static String outputToString(ByteArrayOutputStream baos) {
        try {
            // Decodes as UTF-8; if that throws, the platform default charset is used.
            return baos.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return baos.toString();
        }
    }
}
