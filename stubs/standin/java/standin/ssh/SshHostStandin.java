/*
 * Stand-in for a protected SSH host: an Apache sshd server on loopback that accepts password and
 * public-key logins, records every command it is sent and answers it with a settable exit code.
 * Start by hand: java -cp <test classpath> standin.ssh.SshHostStandin [port] [user] [password]
 */
package standin.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Runs an Apache sshd server on loopback that admits a user whose added password or public key
 * matches, and executes nothing it is sent: each command is appended to a shared list and answered
 * with "ran: " plus the command, then the stderr text and exit code last set through answerWith.
 */
public class SshHostStandin implements AutoCloseable {
    private final SshServer server = SshServer.setUpDefaultServer();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, PublicKey> keys = new ConcurrentHashMap<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile int exitCode;
    private volatile String errorText = "";

    public SshHostStandin(int port) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> password.equals(passwords.get(user)));
        server.setPublickeyAuthenticator((user, key, session) -> KeyUtils.compareKeys(key, keys.get(user)));
        server.setCommandFactory((channel, command) -> new RecordingCommand(command));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public void addUser(String user, String password) {
        passwords.put(user, password);
    }

    public void addKey(String user, PublicKey key) {
        keys.put(user, key);
    }

    /** Exit code and stderr text for the next commands. */
    public void answerWith(int code, String stderr) {
        exitCode = code;
        errorText = stderr;
    }

    public List<String> getCommands() {
        return commands;
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }

    private class RecordingCommand implements Command {
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        RecordingCommand(String command) {
            this.command = command;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            commands.add(command);
            out.write(("ran: " + command + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The error text and exit code are read when a command starts, so answerWith changes
            // only commands started after it.
            if (!errorText.isEmpty()) {
                err.write((errorText + "\n").getBytes(StandardCharsets.UTF_8));
                err.flush();
            }
            exit.onExit(exitCode);
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2222;
        SshHostStandin host = new SshHostStandin(port);
        host.addUser(args.length > 1 ? args[1] : "root", args.length > 2 ? args[2] : "secret");
        System.out.println("SSH stand-in on 127.0.0.1:" + host.getPort() + ", commands are printed as they arrive");
        int seen = 0;
        while (true) {
            Thread.sleep(500);
            while (seen < host.getCommands().size()) {
                System.out.println("command: " + host.getCommands().get(seen++));
            }
        }
    }
}
