/*
 * Decrypts Base64 AES/CBC/PKCS5Padding ciphertext with a key that PBKDF2 derives from a password
 * and salt; encryption is refused on this side. The three-argument constructor derives the key at
 * once and keeps it with the IV, so decrypt works only on instances built that way.
 */
package com.elneza.wp.common.license.service.ipml;

import com.elneza.wp.common.license.config.LicenseConfigSetting;
import com.elneza.wp.common.license.service.EncryptionService;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ASEEncryptionService implements EncryptionService {

    private static final String AES_KEY_PASSWORD_SHA256_FIELD = "aesKeyPasswordSha256";

    private static final String PBKDF2_WITH_HMAC_SHA256 = "PBKDF2WithHmacSHA256";

    private IvParameterSpec ivParameterSpec;

    /**
     * 秘钥，解密时使用
     */
    private SecretKey key;

    public ASEEncryptionService() {
    }

    /**
     * A derivation error is logged rather than thrown, which leaves key null, so a later decrypt
     * cannot succeed.
     */
    public ASEEncryptionService(IvParameterSpec iv, String aesPassword, String salt) {
        this.ivParameterSpec = iv;
        try {
            this.key = deriveKey(aesPassword, salt);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            log.error(e.getMessage());
        }
    }


    /**
     * 加密
     *
     * @param context 原文
     */
    @Override
    public void encrypt(String context) throws RuntimeException {
        throw new RuntimeException("no implement on client side ");
    }

    /**
     * 解密
     *
     * @param cryptograph 密文 base64
     * @return 原文
     */
    @Override
    public String decrypt(String cryptograph) throws Exception {
        // The no-argument constructor leaves the IV null, and that case lands here.
        if(ivParameterSpec == null){
            throw new RuntimeException("no IvParameterSpec  for decode ");
        }
        return decryptCipherText(cryptograph);
    }

    private SecretKey deriveKey(String pwd, String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        LicenseConfigSetting config = LicenseConfigSetting.get();
        if(Objects.isNull(config)){
            throw new RuntimeException();
        }

        // The configured value is normally a marker. Only when it equals that marker is the real
        // algorithm name put in its place; otherwise the value itself is passed to
        // SecretKeyFactory.
        String secretKeyAlgorithm = config.aesKeyPasswordSha256;


        if(AES_KEY_PASSWORD_SHA256_FIELD.equals(config.aesKeyPasswordSha256)){
            secretKeyAlgorithm = PBKDF2_WITH_HMAC_SHA256;
        }


        SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKeyAlgorithm);
        // Uses 65536 iterations and a 256-bit output, with the UTF-8 bytes of the salt text from
        // the license file as salt. A null password throws here.
        PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 256);
        // The derived bytes are rewrapped as an AES key, because an AES cipher does not accept the
        // PBKDF2 key itself.
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }


    private String decryptCipherText(String cipherText) throws Exception {
        return doDecrypt(cipherText, this.key, this.ivParameterSpec);
    }

    private String doDecrypt(String cipherText, SecretKey key, IvParameterSpec iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The IV must be 16 bytes for AES/CBC, or init throws InvalidAlgorithmParameterException.
        // A wrong key usually shows up as BadPaddingException at doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(cipherText));
        return new String(plainText, StandardCharsets.UTF_8);
    }


}
