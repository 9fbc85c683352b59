/*
 * Shared constants: state and action keys, file locations for a PID file and a lock file in the
 * JVM temp directory, a timestamp format and a client id.
 */
package com.elneza.wp.tray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.apache.commons.lang.SystemUtils;

/**
 * Constants.
 *
 */
public interface Constant {

    //CHECKSTYLE:OFF
    String LANGUAGE = "language";
    String CONNECTION_STATE = "connection";
    String SERVICE_STATE = "service";
    String SERVER_ACTION = "server";
    String APP_TITLE = "appTitle";

    String ACTION_START = "start";
    String ACTION_STOP = "stop";
    String ACTION_EXIT = "exit";

    /**
     * A one-element argument array holding the exit action.
     */
    String[] CALL_EXIT = { ACTION_EXIT };

    /**
     * Only File objects are made here; nothing is created on disk.
     */
    File PID_FILE = new File(SystemUtils.getJavaIoTmpDir(),
        "winpower-tray.pid");
    File LOCK_FILE = new File(SystemUtils.getJavaIoTmpDir(),
        "winpower-tray.lck");
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Generated once, when the interface is initialized, so it differs on each JVM start.
     */
    String CLIENT_ID = UUID.randomUUID().toString();
}
