/*
 * Keeps a locally persisted identity record in config/localAuth.json under the current path.
 * readAuthInfo parses the file from UTF-8 JSON, initAuthInfo creates or refreshes the record, and
 * writeAuthInfo serializes it back. Only initAuthInfo writes, and the file is the sole shared
 * state.
 */
package com.elneza.wp.common.core.auth;

import cn.hutool.core.util.IdUtil;

import com.elneza.wp.common.core.auth.model.LocalAuthInfo;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.file.FileUtils;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LocalAuthUtils {

    /**
     * As a static final field, the path is resolved once at class load, so a later change of the
     * current path is not picked up.
     */
    private static final String authFilePath = FileUtils.getCurrentPath() + "/config/localAuth.json";

    /**
     * Returns null when the file does not exist, so callers must handle a missing record.
     */
    public static LocalAuthInfo readAuthInfo() {
        LocalAuthInfo authInfo = null;
        if (FileUtils.exist(authFilePath)) {
            byte[] bytes = FileUtils.readBytes(authFilePath);
            authInfo = JsonUtils.parseJsonObject(new String(bytes, StandardCharsets.UTF_8), LocalAuthInfo.class);
        }
        return authInfo;
    }

    public static LocalAuthInfo initAuthInfo() {
        LocalAuthInfo authInfo = readAuthInfo();
        boolean needUpdate = false;
        // A record is regenerated when none exists or when its update time is more than 90 days
        // old; for example, a record updated 91 days ago gets a new UUID.
        if (authInfo == null) {
            authInfo = new LocalAuthInfo();
            needUpdate = true;
        } else if (authInfo.getUpdateTime()
                .isBefore(LocalDateTime.now().minusDays(90L))) {
            // 超过90天则重新生成ID
            needUpdate = true;
        }
        // The id and time are set together before the write, so the stored time always dates the
        // current id.
        if (needUpdate) {
            authInfo.setId(IdUtil.randomUUID());
            authInfo.setUpdateTime(LocalDateTime.now());
            writeAuthInfo(authInfo);
        }
        return authInfo;
    }

    private static void writeAuthInfo(LocalAuthInfo authInfo) {
        byte[] authBuff = JsonUtils.objectToJsonString(authInfo).getBytes(StandardCharsets.UTF_8);
        FileUtils.writeBytes(authBuff, authFilePath);
    }
}
