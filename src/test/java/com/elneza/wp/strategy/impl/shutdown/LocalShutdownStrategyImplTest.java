/*
 * Checks LocalShutdownStrategyImpl's test runs of local OS actions by running them in a child JVM,
 * so any command they start resolves only to the stub programs in stubs/bin. Each test writes any
 * script it needs into a temporary directory and calls runChild. runChild starts this class's main
 * with the action values as arguments, the stub directory as PATH, and environment variables that
 * tell the stubs where to record each command line and what refusal text to give. The child prints
 * one RESULT line per action, and the parent returns those results and reads the record file.
 */
package com.elneza.wp.strategy.impl.shutdown;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.ScriptResultException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.FileService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownLogService;
import com.elneza.wp.service.WakeOnLanService;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local OS commands and scripts run in a child JVM whose PATH holds only stubs/bin, so the
 * stand-in shutdown/systemctl are found and the real ones never can be.
 */
class LocalShutdownStrategyImplTest {
    /**
     * Resolved against the basedir system property when it is set, otherwise against the working
     * directory.
     */
    private static final Path BIN = Path.of(System.getProperty("basedir", "."), "stubs/bin").toAbsolutePath();
    /**
     * The code printed for an action whose test run ends without an exception.
     */
    private static final String OK = ResultCode.SUCCESS.getCode();

    /**
     * JUnit supplies a fresh empty directory per test; it is the child's working directory and
     * holds the script folder and the record file.
     */
    @TempDir
    Path dir;

    @Test
    void osCommandsAndScriptReachTheCommandOnPath() throws Exception {
        // The stored script action names standin.sh, and the script is placed under script/ in the
        // directory the child runs in.
        Path script = Files.createDirectories(dir.resolve("script")).resolve("standin.sh");
        // The script calls shutdown by bare name, which resolves through the PATH to the stub, and
        // then prints a marker to show it ran to the end.
        Files.writeString(script, "#!/bin/sh\nshutdown -r now\necho script-ran\n");
        assertThat(script.toFile().setExecutable(true)).isTrue();

        // The empty fail text means no stub refuses. The record assertions below expect action 1
        // to run shutdown -P now, action 10 systemctl suspend, and action 12 the script.
        List<String> results = runChild("", "1", "10", "12");

        assertThat(results).startsWith("1:" + OK, "10:" + OK);
        // The marker can only reach this line through the ScriptResultException branch in main, so
        // a successful script run is reported by that exception, with the success code and the
        // script's output as its remark.
        assertThat(results.get(2)).startsWith("12:" + OK).contains("script-ran");
        // The record file lists every stubbed command in the order it ran, including the one
        // started from inside the script.
        assertThat(Files.readAllLines(dir.resolve("record")))
                .containsExactly("shutdown -P now", "systemctl suspend", "shutdown -r now");
    }

    @Test
    void scriptExitingWithAnyNonzeroCodeFailsTheTestRun() throws Exception {
        Path script = Files.createDirectories(dir.resolve("script")).resolve("standin.sh");
        // Exit code 127 checks that a failure code other than 1 is also treated as a failed
        // script.
        Files.writeString(script, "#!/bin/sh\necho no-such-command\nexit 127\n");
        assertThat(script.toFile().setExecutable(true)).isTrue();

        assertThat(runChild("", "12").getFirst()).startsWith("12:" + ResultCode.SCRIPT_EXE_EXCEPTION.getCode());
    }

    @Test
    void refusedShutdownFailsTheTestRun() throws Exception {
        // With the refusal text set, action 1 must fail with SHUTDOWN_EXE_EXCEPTION and no remark,
        // which is what the CustomException branch prints.
        assertThat(runChild("Access denied", "1")).containsExactly("1:" + ResultCode.SHUTDOWN_EXE_EXCEPTION.getCode());
        // The command was still attempted exactly once before being refused.
        assertThat(Files.readAllLines(dir.resolve("record"))).containsExactly("shutdown -P now");
    }

    /**
     * Returns one "action:result" string per action value, in the order given.
     */
    private List<String> runChild(String fail, String... actions) throws Exception {
        // Fails early with a clear assertion if a stub is missing or not executable, instead of
        // leaving the child to fail later.
        assertThat(BIN.resolve("shutdown")).isExecutable();
        assertThat(BIN.resolve("systemctl")).isExecutable();
        // Starts from java.class.path, then adds the URLs of any URLClassLoader in this loader's
        // chain; the LinkedHashSet keeps the order and drops duplicates.
        Set<String> cp = new LinkedHashSet<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) {
                for (var url : u.getURLs()) {
                    // Going through toURI turns percent-encoded URL characters back into a plain
                    // file path.
                    cp.add(Path.of(url.toURI()).toString());
                }
            }
        }
        // Uses the same java executable as the running JVM; orElseThrow fails the test if the
        // command cannot be found.
        String java = ProcessHandle.current().info().command().orElseThrow();
        // The main class is this test class, so the child runs main below.
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", String.join(File.pathSeparator, cp), getClass().getName());
        // The action values follow the class name and become main's args.
        builder.command().addAll(List.of(actions));
        // The PATH holds only the stub directory; the script's #!/bin/sh line is an absolute path,
        // so it still runs.
        builder.environment().put("PATH", BIN.toString());
        builder.environment().put("STANDIN_RECORD", dir.resolve("record").toString());
        builder.environment().put("STANDIN_FAIL", fail);
        Process process = builder.directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe
        // while the parent waits for it.
        List<String> output = new String(process.getInputStream().readAllBytes()).lines().toList();
        assertThat(process.waitFor(60, TimeUnit.SECONDS)).isTrue();
        // A nonzero exit fails the test and shows the child's whole output as the description.
        assertThat(process.exitValue()).as(String.join("\n", output)).isZero();
        // substring(7) removes the "RESULT " prefix, which is seven characters long.
        return output.stream().filter(line -> line.startsWith("RESULT ")).map(line -> line.substring(7)).toList();
    }

    /** Child side: the strategy's test run of each given action value, with mocked storage. */
    public static void main(String[] args) {
        // Every stored-action lookup returns this script row, whatever action is asked for.
        ShutdownActionService actions = mock(ShutdownActionService.class);
        ShutdownActionDao script = new ShutdownActionDao();
        script.setScriptName("standin.sh");
        script.setIsScriptExeByService(true);
        script.setScriptExeTimeout(10);
        when(actions.getShutdownActionDao(any(), any(), any())).thenReturn(script);
        LocalShutdownStrategyImpl strategy = new LocalShutdownStrategyImpl(mock(AssetRemoteDeviceService.class), actions,
                mock(ShutdownLogManager.class), mock(ShutdownLogService.class), mock(WakeOnLanService.class),
                mock(DeviceControlApi.class), mock(AssetDeviceMapper.class), mock(FileService.class));
        // Each value is tried in order in this same JVM, so the record file collects the commands
        // of all actions.
        for (String action : args) {
            ShutdownActionDto dto = new ShutdownActionDto();
            dto.setActionValue(Integer.valueOf(action));
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setShutdownActionDto(dto);
            // An empty device row is enough for a local action.
            shutdownDo.setAssetRemoteDeviceDao(new AssetRemoteDeviceDao());
            String result = OK;
            try {
                strategy.logImmediateShutdown(shutdownDo, null);
            } catch (CustomException e) {
                // A CustomException contributes only its code.
                result = e.getCode();
            } catch (ScriptResultException e) {
                // Newlines in the remark become spaces so each result stays on one line, because
                // the parent splits the output into lines.
                result = e.getResultCode().getCode() + " " + e.getRemark().replace('\n', ' ');
            }
            System.out.println("RESULT " + action + ":" + result);
        }
        // Ends the JVM at once with code 0 whatever threads remain, so the parent's waitFor
        // returns and its exit-code check passes.
        System.exit(0);
    }
}
