/*
 * Checks that each upload is non-empty, then passes it to FileUploadUtils to store in a fixed
 * folder under the working path returned by FileUtils.getCurrentPath(). Scripts and certificates
 * pass the literal "1" as the last argument. Licenses are stored under the name "license" plus the
 * extension MimeTypeUtils finds. Voice files are named after the object id, in a folder chosen by
 * the object type.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.file.MimeTypeUtils;
import com.elneza.wp.common.core.utils.file.FileUploadUtils;
import com.elneza.wp.service.FileService;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class FileServiceImpl implements FileService {

    @Override
    public String uploadScript(MultipartFile file) {
        if (file.isEmpty()) {
            throw new CustomException(ResultCode.FILE_EMPTY_NOT_ALLOW);
        }
        return FileUploadUtils.uploadScript(FileUtils.getCurrentPath() + "/script/", file, "1");
    }

    @Override
    public String uploadCert(MultipartFile file) {
        if (file.isEmpty()) {
            throw new CustomException(ResultCode.FILE_EMPTY_NOT_ALLOW);
        }
        return FileUploadUtils.uploadCert(FileUtils.getCurrentPath() + "/cert/", file, "1");
    }

    @Override
    public String uploadLicense(MultipartFile file) {
        if (file.isEmpty()) {
            throw new CustomException(ResultCode.FILE_EMPTY_NOT_ALLOW);
        }
        // The extension comes from MimeTypeUtils; when it is blank the name stays plain "license"
        // with no dot, so every license upload shares one base name in the cert folder.
        String extension = MimeTypeUtils.getExtension(file);
        String fileName = "license";
        if (StringUtil.isNotBlank(extension)) {
            fileName = fileName + "."+extension;
        }
        return FileUploadUtils.uploadLicense(FileUtils.getCurrentPath() + "/cert/", file, fileName);
    }

    @Override
    public String uploadVoice(MultipartFile file, String objType, String objId) {
        if (FileUtils.isEmpty(file)){
            throw new CustomException(ResultCode.FILE_EMPTY_NOT_ALLOW);
        }
        // Only "deviceName" and "areaName" are accepted, and anything else, null included, fails
        // before a path is built; "areaName" keeps the default areas folder.
        if(ObjectUtil.notEqual(objType,"deviceName") &&
                ObjectUtil.notEqual(objType,"areaName")){
            throw new CustomException(ResultCode.COMMON_PARAMETER_NOT_MEET_SPEC);
        }
        String dir = "/sound/areas";
        if("deviceName".equals(objType)){
            dir = "/sound/devices";
        }
        // The first voice extension is always used, whatever the upload's own type, with objId as
        // the base name, e.g. objId "7" gives "7.<ext>".
        String fileName = objId + "."+ MimeTypeUtils.VOICE_EXTENSION[0];
        // Both paths are normalized so ".." in objId is resolved before the check; objId "../x"
        // resolves to sound/x.<ext>, which does not start with the devices or areas folder and is
        // rejected, as is a target equal to the folder.
        Path baseDir = Paths.get(FileUtils.getCurrentPath() + dir).toAbsolutePath().normalize();
        Path target = baseDir.resolve(fileName).toAbsolutePath().normalize();
        if (!target.startsWith(baseDir) || target.equals(baseDir)) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_NOT_MEET_SPEC);
        }
        return FileUploadUtils.uploadVoice(FileUtils.getCurrentPath() + dir, file, fileName);
    }
}
