/*
 * Holds the secrets used to open license files: the keystore password and the RSA-encrypted AES
 * password. Each is read once as trimmed text from a classpath resource. It also holds the
 * key-derivation setting and a free device count. A lazily created singleton in InstanceHolder
 * serves every get call.
 */
package com.elneza.wp.common.license.config;

import cn.hutool.core.io.IoUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.ClassUtils;

/**
 * License 配置项目
 *
 */
@Slf4j
public class LicenseConfigSetting  {

    private static final String CA_PASSWORD_RESOURCE = "ca.key";
    private static final String AES_PASSWORD_RESOURCE = "licenseaes.key";
    private static final String DEFAULT_AES_KEY_PASSWORD_SHA256 = "aesKeyPasswordSha256";

    public Long freeDevicesNumber = 100L;
    public String aesKeyPasswordSha256;
    public String caPassword;
    public String aesPassword;

    /**
     * Built on first call through the holder class, so class initialization makes it thread-safe.
     * A missing resource leaves its password null, so loading a license file fails and the server
     * keeps its free license.
     */
    public static LicenseConfigSetting get(){
        return InstanceHolder.INSTANCE;
    }

    private static LicenseConfigSetting createDefaultSetting() {
        LicenseConfigSetting setting = new LicenseConfigSetting();
        setting.freeDevicesNumber = 100L;
        // Set to the marker value that ASEEncryptionService maps to PBKDF2WithHmacSHA256.
        setting.aesKeyPasswordSha256 = DEFAULT_AES_KEY_PASSWORD_SHA256;
        setting.caPassword = readResource(CA_PASSWORD_RESOURCE);
        setting.aesPassword = readResource(AES_PASSWORD_RESOURCE);
        return setting;
    }

    private static String readResource(String resourcePath) {
        // Looked up through Spring's default class loader, which is normally the thread context
        // loader.
        InputStream inputStream = ClassUtils.getDefaultClassLoader().getResourceAsStream(resourcePath);
        if (Objects.isNull(inputStream)) {
            log.warn("{} not exist, license files cannot be verified", resourcePath);
            return null;
        }

        try (InputStream ignored = inputStream) {
            // Trimmed so that a trailing newline in the resource does not become part of the
            // password.
            String content = IoUtil.read(inputStream, StandardCharsets.UTF_8).trim();
            return content;
        }catch (Exception ex) {
            // When thrown during holder initialization, this surfaces from the first get call as
            // ExceptionInInitializerError, and later calls then fail with NoClassDefFoundError.
            throw new IllegalStateException("failed to read license resource: " + resourcePath, ex);
        }
    }

    private static final class InstanceHolder {
        private static final LicenseConfigSetting INSTANCE = createDefaultSetting();

        private InstanceHolder() {
        }
    }
}
