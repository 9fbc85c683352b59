/*
 * Offers two separate AES schemes over strings. encode/decode take the key as a parameter, use CBC
 * with PKCS5 padding and a fixed IV, and carry ciphertext as Base64. encrypt/decrypt instead read
 * the key from the classpath resource aes.key, use the bare "AES" transformation and carry
 * ciphertext as upper-case hex. Each public method catches any exception, logs it and returns
 * null.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.io.IoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.ClassUtils;

@Slf4j
public class AesUtils {

    // AES加密方式
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    // Base64编码
    private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();

    // Base64解码
    private static final Base64.Decoder BASE64_DECODER = Base64.getDecoder();

    /**
     * Cache of the aes.key contents, filled by the first complete read in loadPrivateKey; later
     * calls reuse it without reading the file again.
     */
    private static String privateKey = null;

    /**
     * Fixed IV shared by encode and decode; a ciphertext only decodes with the IV it was made
     * with, so changing this breaks every stored Base64 value.
     */
    private static final byte[] KEY_VI = "03w&lsHOPswew90@".getBytes(StandardCharsets.UTF_8);

    /**
     * 加密
     */
    public static String encode(String key, String content) {
        try {
            // The key bytes are the raw UTF-8 of key, so key must encode to 16, 24 or 32 bytes, or
            // init throws and null is returned.
            SecretKey secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(KEY_VI));
            byte[] byteEncode = content.getBytes(StandardCharsets.UTF_8);
            byte[] byteAes = cipher.doFinal(byteEncode);
            return BASE64_ENCODER.encodeToString(byteAes);
        } catch (Exception e) {
            log.error("encode error", e);
            return null;
        }
    }

    /**
     * 解密
     */
    public static String decode(String key, String content) {
        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(KEY_VI));
            // Expects Base64 text as produced by encode; malformed Base64 or a wrong key ends in
            // the catch and yields null.
            byte[] byteContent = BASE64_DECODER.decode(content);
            byte[] byteDecode = cipher.doFinal(byteContent);
            return new String(byteDecode, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("decode error,content={}", content, e);
            return null;
        }
    }


    /**
     * 加密成功后返回hex字符串
     */
    public static String encrypt(String content) {
        try {
            byte[] bytes = proceedWithAes(content.getBytes(StandardCharsets.UTF_8), true);
            return bytesToStr(bytes);
        } catch (Exception e) {
            log.error("encrypt failed:{}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 接受hex字符串进行解密
     *
     * @return 返回utf8字符串
     */
    public static String decrypt(String content) {
        try {
            byte[] bytes = strToBytes(content);
            bytes = proceedWithAes(bytes, false);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("decrypt {} failed:{}", content, e.getMessage());
            return null;
        }
    }


    private static String bytesToStr(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xFF turns the signed byte into 0..255, so -1 gives ff rather than ffffffff;
            // values below 16 give one digit and get a leading 0.
            String s = Integer.toHexString(b & 0xFF);
            if (s.length() < 2) {
                buffer.append('0');
            }
            buffer.append(s.toUpperCase());
        }
        return buffer.toString();
    }


    private static byte[] strToBytes(String str) {
        // Reads pairs of hex digits, e.g. 0AFF gives {10, -1}; an odd trailing character is
        // ignored, and a non-hex pair throws, which decrypt turns into null.
        int n = str.length() / 2;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            String s = str.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(s, 16);
        }
        return bytes;
    }



    private static byte[] proceedWithAes(byte[] data, boolean encode) throws Exception {
        String algorithm = "AES";

        String privateKey = loadPrivateKey();

        byte[] secretBytes = privateKey.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(secretBytes, algorithm);

        Cipher cipher = Cipher.getInstance(algorithm);
        // No IV is passed here: the bare "AES" transformation uses the provider's default mode and
        // padding, so this output cannot be read by decode.
        cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);
        data = cipher.doFinal(data);
        return data;
    }

    private static String loadPrivateKey() {
        if (Objects.nonNull(privateKey)) {
            return privateKey;
        }
        String aesKeyFileName = "aes.key";
        // Looked up at the classpath root of the default class loader; a missing resource throws,
        // which the calling encrypt or decrypt turns into null.
        InputStream fileOnResource = ClassUtils.getDefaultClassLoader().getResourceAsStream(aesKeyFileName);
        if (Objects.isNull(fileOnResource)) {
            throw new RuntimeException("aes.key not exist");
        }
        BufferedReader reader = null;
        String result = "";
        try {
            reader = new BufferedReader(new InputStreamReader(fileOnResource));
            // Lines are joined with \n, so a line break at the end of the file is not part of the
            // key, but any line break between lines is.
            result = reader.lines().parallel().collect(Collectors.joining("\n"));
            privateKey = result;
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            IoUtil.close(reader);
            IoUtil.close(fileOnResource);
        }
        return result;
    }
}
