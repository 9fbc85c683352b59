/*
 * Reads a simple indentation-based YAML subset into a flat map of dot-joined keys to string
 * values, and looks up single settings with a fallback default. Parsed file contents are cached
 * per path in two shared synchronized maps until clearCache empties them.
 */
package com.elneza.wp.tray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class YamlUtils {
    /**
     * Only 0L is ever stored here, so any entry means the cached map is returned and later changes
     * to the file go unseen until clearCache.
     */
    private static Map<String, Long> mFileModified = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, Map<String, String>> mData = Collections.synchronizedMap(new HashMap<>());

    public static Map<String, String> parse(File file) {
        Long lastModified = mFileModified.get(file.getPath());
        if (lastModified != null && lastModified.longValue() == 0L) {
            return mData.get(file.getPath());
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            Map<String, String> out = parse(is);
            mData.put(file.getPath(), out);
            mFileModified.put(file.getPath(), 0L);
            return out;
        } catch (IOException e) {
            // A read failure caches nothing, so the next call tries the file again.
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public static Map<String, String> parse(InputStream in) throws IOException {
        Map<String, String> out = new HashMap<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        List<String> parents = new LinkedList<>();
        while ((line = br.readLine()) != null) {
            String trim = line.trim();
            if (trim.isEmpty() || trim.charAt(0) == '#') {
                continue;
            }
            String[] parts = line.split(":", 2);
            if (parts.length < 2) {
                continue;
            }
            String cfgKey = parts[0].trim();
            int level = 0;
            // Steps two characters at a time, so four leading spaces give level 2.
            while (line.charAt(level) == ' ') {
                level += 2;
            }
            level /= 2;
            while (parents.size() <= level) {
                parents.add("");
            }
            if (level != 0) {
                cfgKey = parents.get(level - 1) + "." + cfgKey;
            }
            String cfgValue = parts[1].trim();
            // A key with an empty value is not stored but still prefixes deeper keys, so a:
            // followed by   b: 1 gives a.b = 1.
            if (!cfgValue.isEmpty()) {
                out.put(cfgKey, cfgValue);
            }
            // Inserting at level makes parents.get(level) the latest key at that depth, which the
            // next deeper line reads as its prefix.
            parents.add(level, cfgKey);
        }
        return out;
    }

    public static String getConfig(File file, String key) {
        return getConfig(file, key, null);
    }

    public static String getConfig(File file, String key, String defaultWhenNull) {
        Map<String, String> map = parse(file);
        String out = map == null ? null : map.get(key);
        return out == null ? defaultWhenNull : out;
    }

    public static String getConfig(InputStream in, String key) throws IOException {
        return getConfig(in, key, null);
    }

    /**
     * Reparses the stream on every call without caching, and leaves the stream open for the caller
     * to close.
     */
    public static String getConfig(InputStream in, String key, String defaultWhenNull) throws IOException {
        Map<String, String> map = parse(in);
        String out = map == null ? null : map.get(key);
        return out == null ? defaultWhenNull : out;
    }

    public static void clearCache() {
        mFileModified.clear();
        mData.clear();
    }
}
