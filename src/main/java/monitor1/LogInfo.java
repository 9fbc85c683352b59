package monitor1;

import brasanex.log.Log;

/**
 * Service Tool communication log: one line per call, written to logs/LogInfo*.log through the
 * brasanex file log.
 */
public class LogInfo {

    private static final Log LOG = Log.getLog("LogInfo");

    private LogInfo() {
    }

    public static void log(String message) {
        LOG.log().info(message);
    }
}
