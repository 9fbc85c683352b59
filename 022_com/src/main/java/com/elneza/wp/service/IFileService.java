/*
 * Declares uploads of multipart files for shutdown scripts, HTTPS certificate or key files,
 * license files and name announcement voice files, each returning a String result; the voice
 * upload also takes the type and language codes described on it.
 */
package com.elneza.wp.service;

import org.springframework.web.multipart.MultipartFile;

public interface IFileService {
    /**
     * Upload user defined shutdown script.
     *
     * @param file
     * @return
     */
    String uploadShutdownScript(MultipartFile file);

    /**
     * Save http certificate file or private key file.
     *
     * @param file
     * @return
     */
    String uploadHttpsCertFile(MultipartFile file);

    /**
     * save License file
     *
     * @param file
     * @return
     */
    String uploadLicenseFile(MultipartFile file);

    /**
     * Upload name announcement voice file.
     *
     * @param file
     * @param type: ESXi host type: eh means esxi, vm means vm
     * @param language: zh means chinese, en means english
     * @return
     */
    String uploadNameVoiceFile(MultipartFile file, String type, String language);
}
