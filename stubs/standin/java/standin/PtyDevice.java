package standin;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Base of the stand-in devices that sit on one end of a socat pty pair: opens the port and runs
 * the device's serve loop on a daemon thread until stopped.
 */
public abstract class PtyDevice {
    protected final String portPath;
    protected volatile boolean running;
    protected SerialPort port;
    private Thread thread;

    protected PtyDevice(String portPath) {
        this.portPath = portPath;
    }

    public void start() {
        port = SerialPort.getCommPort(portPath);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!port.openPort()) {
            throw new IllegalStateException("Cannot open " + portPath);
        }
        running = true;
        thread = new Thread(this::serve, getClass().getSimpleName() + "-" + portPath);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (port != null) {
            port.closePort();
        }
    }

    /**
     * Reads from {@link #port} and answers while {@link #running}.
     */
    protected abstract void serve();
}
