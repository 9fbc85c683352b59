/*
 * Turns a Base64 ciphertext back into UTF-8 text by RSA-decrypting it with a public key in
 * 256-byte slices and joining the plain pieces. Only the public-key constructor makes decode
 * usable, since the no-argument one leaves the key null and decode then throws; encoding always
 * throws here.
 */
package com.elneza.wp.common.license.service.ipml;

import com.elneza.wp.common.license.service.IEncryptionService;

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

@Slf4j
@Service
public class RASEncryptionService implements IEncryptionService {

    /**
     * Slice size for decryption; each ciphertext slice of up to this many bytes goes to doFinal on
     * its own.
     */
    private final static int  MAX_DECRYPT_BLOCK = 256;
    private PublicKey key;

    public RASEncryptionService() {
    }

    public RASEncryptionService(PublicKey key) {
        this.key = key;
    }

    @Override
    public void encode(String context) throws RuntimeException {
        throw new RuntimeException("no implement on client side ");
    }

    @Override
    public String decode(String cryptograph) throws Exception {
        if(null == key){
            throw new RuntimeException("no public key for decode ");
        }
        byte[] data = Base64.getDecoder().decode(cryptograph);
        // Null comes back when a cipher error was logged or the Base64 input held zero bytes, and
        // both cases yield an empty string.
        byte[] decode = decode(data, key);
        if(null == decode){
            return "";
        }
        return new String(decode, StandardCharsets.UTF_8);
    }

    public static byte[] decode(byte[] encodedText, PublicKey publicKey){
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] enBytes = null;
            // Example: 600 bytes give slices 0–256, 256–512 and 512–600, since subarray clamps the
            // last end to the array length.
            for (int i = 0; i < encodedText.length; i += MAX_DECRYPT_BLOCK) {
                // decrypt block by block and concatenate the results
                byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(encodedText, i, i + MAX_DECRYPT_BLOCK));
                // The first pass adds to a null array, so it starts the result with a copy of the
                // first decrypted slice.
                enBytes = ArrayUtils.addAll(enBytes, doFinal);
            }
            return enBytes;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            log.error(e.getMessage());
            // Callers get null instead of the exception, and the String decode turns that into an
            // empty result.
            return null;
        }
    }
}
