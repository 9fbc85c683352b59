/*
 * Reverses RSA/ECB/PKCS1Padding encryption with a public key, which means the data was encrypted
 * with the matching private key; encryption is refused here. The Base64 input is cut into
 * fixed-size blocks, each block is decrypted on its own, and the plaintexts are joined.
 */
package com.elneza.wp.common.license.service.ipml;

import com.elneza.wp.common.license.service.EncryptionService;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RASEncryptionService implements EncryptionService {

    private static final int MAX_DECRYPT_BLOCK = 256;

    private PublicKey key;

    public RASEncryptionService(){
    }

    public RASEncryptionService(PublicKey key){
        this.key = key;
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
        // Only the one-argument constructor sets the key.
        if(key == null){
            throw new RuntimeException("no public key for decode ");
        }
        byte[] e = Base64.getDecoder().decode(cryptograph);
        byte[] data = decryptBlocks(e, key);
        // Null comes either from empty input or from a caught cipher failure, and both are
        // returned as an empty string.
        if(data == null) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] decryptBlocks(byte[] encrypted, PublicKey publicKey) {
        try{
            Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decryptedData = null;
            // Example: 512 bytes run two doFinal calls, on bytes 0..255 and 256..511. subarray
            // clamps a short last chunk, and empty input skips the loop and returns null.
            for (int i = 0; i < encrypted.length; i = i + MAX_DECRYPT_BLOCK) {
                byte[] doFinal = decryptCipher.doFinal(ArrayUtils.subarray(encrypted, i, i + MAX_DECRYPT_BLOCK));
                // addAll copies the first chunk when decryptedData is still null.
                decryptedData = ArrayUtils.addAll(decryptedData, doFinal);
            }
            return decryptedData;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException e) {
            log.error(e.getMessage());

        }
        return null;
    }
}
