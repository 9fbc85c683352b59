package com.elneza.wp.tray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * File helper functions.
 *
 */
public class FileUtils {

    /**
     * Is logged-in user has rights to write to path(file or directory).
     *
     * @param path
     * @return
     */
    public static boolean isWritable(final String path) {
        File file;
        // Only paths starting with "/" are taken as absolute; all others are resolved against the
        // app home.
        if (StringUtils.startsWith(path, "/")) {
            file = new File(path);
        } else {
            file = new File(AppUtils.getAppHome(), path);
        }
        try {
            // touch creates the file if it is missing and updates its timestamp, so this check
            // changes the file system.
            org.apache.commons.io.FileUtils.touch(file);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Write value to file. It will be locked while writing.
     *
     * @param file
     * @param value
     */
    public static void writeValue(final File file, final int value) {
        FileOutputStream outputStream = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // Opening the stream truncates the file before the exclusive lock is taken. Any
            // IOException is reported to the caller as an unchecked exception.
            outputStream = new FileOutputStream(file);
            channel = outputStream.getChannel();
            lock = channel.lock();
            byte[] bytes = String.valueOf(value).getBytes();
            outputStream.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write value to " + file, e);
        } finally {
            // The lock is released first, then the channel and stream are closed.
            closeQuietly(lock);
            closeQuietly(channel);
            closeQuietly(outputStream);
        }
    }

    /**
     * Read integer value (such as a PID) from file.
     *
     * @param file
     * @return the value, 0 if the file does not exist or its content is not valid.
     */
    public static int readValue(final File file) {
        FileInputStream inputStream = null;
        int value = 0;
        try {
            inputStream = new FileInputStream(file);
            String text = IOUtils.toString(inputStream, "UTF-8");
            // Only plain digits are accepted, so a trailing newline or "-1" yields 0. Parse
            // failures such as an out-of-range value also yield 0.
            if (StringUtils.isNumeric(text)) {
                value = Integer.parseInt(text);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            closeQuietly(inputStream);
        }
        return value;
    }

    /**
     * Read string from file.
     *
     * @param file
     * @return
     */
    public static String read(final File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return IOUtils.toString(inputStream, "UTF-8");
        } catch (Exception e) {
            // ignore
        } finally {
            closeQuietly(inputStream);
        }
        // Returns null when the file is missing or cannot be read.
        return null;
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * This overload covers types such as FileLock that are AutoCloseable but not Closeable.
     */
    public static void closeQuietly(final AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
