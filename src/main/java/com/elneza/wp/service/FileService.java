/*
 * Declares uploads of multipart files for shutdown scripts, HTTPS certificate or key files,
 * license files and name announcement voice files, each returning a String result; the voice
 * upload also takes the type and language codes described on it.
 */
package com.elneza.wp.service;

import org.springframework.web.multipart.MultipartFile;

public interface FileService {
    /**
     * Upload user defined shutdown script.
     *
     * @param file
     * @return
     */
    String uploadScript(MultipartFile file);

    /**
     * Save http certificate file or private key file.
     *
     * @param file
     * @return
     */
    String uploadCert(MultipartFile file);

    /**
     * save License file
     *
     * @param file
     * @return
     */
    String uploadLicense(MultipartFile file);

    /**
     * Upload name announcement voice file.
     *
     * @param file
     * @param objType
     * @param objId
     * @return
     */
    String uploadVoice(MultipartFile file, String objType, String objId);
}
