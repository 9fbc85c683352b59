package com.elneza.wp.common.license.service;

/**
 * encode returns nothing, so only decode hands a result back to callers.
 */
public interface IEncryptionService {

    /**
     * 加密
     * @param context
     * @throws RuntimeException
     */
    void encode(String context) throws RuntimeException;

    /**
     * 解密
     * @param cryptograph
     * @throws Exception
     */
    String decode(String cryptograph) throws Exception;



}
