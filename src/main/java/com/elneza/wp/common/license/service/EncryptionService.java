package com.elneza.wp.common.license.service;

/**
 * encrypt returns nothing, so only decrypt hands a result back to callers.
 */
public interface EncryptionService {

    /**
     * 加密
     * @param context
     * @throws RuntimeException
     */
    void encrypt(String context) throws RuntimeException;

    /**
     * 解密
     * @param cryptograph
     * @throws Exception
     */
    String decrypt(String cryptograph) throws Exception;



}
