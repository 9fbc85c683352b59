/*
 * Stores a multipart upload under a base directory once its name length, extension and size pass.
 * upload checks the name length and then calls assertAllowed. It then picks the stored name by
 * rule, strips traversal segments with CleanPathUtils and lets getAbsoluteFile create parent
 * directories before writing. The uploadScript, uploadLicense, uploadVoice and uploadCert wrappers
 * fix the allow-list from MimeTypeUtils and rethrow checked failures as unchecked ones.
 */
package com.elneza.wp.common.core.utils.file;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.file.FileNameLengthLimitExceededException;
import com.elneza.wp.common.core.exception.file.InvalidExtensionException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.multipart.MultipartFile;

@Slf4j
public class FileUploadUtils {
    /**
     * 默认大小 2M
     */
    public static final long DEFAULT_MAX_SIZE = 2 * 1024 * 1024;

    /**
     * 默认的文件名最大长度 100
     */
    public static final int DEFAULT_FILE_NAME_LENGTH = 100;

    /**
     * fileNameRule value that keeps the client's original name.
     */
    public static final String USE_ORIGINAL_FILENAME = "1";

    /**
     * fileNameRule value for a generated name from extractFilename; any other rule string is
     * itself the stored path.
     */
    public static final String USE_GENERATE_FILENAME = "2";

    /**
     * 针对声音的，整定为最大2M
     */
    public static final long VOICE_MAX_SIZE = 2 * 1024 * 1024;
    /**
     * 针对声音的，整定为最小20k
     */
    public static final long VOICE_MIN_SIZE = 20 * 1024;

    /**
     * 文件上传
     *
     * @param file 上传的文件
     * @return 文件绝对路径
     * @throws IOException
     */
    public static String upload(String baseDir, MultipartFile file, String[] allowedExtension, String fileNameRule) throws CustomException, IOException, FileNameLengthLimitExceededException, InvalidExtensionException {
        // A null original name throws NullPointerException; a 101-character name fails before the
        // extension or size checks.
        int fileNamelength = Objects.requireNonNull(file.getOriginalFilename()).length();
        if (fileNamelength > FileUploadUtils.DEFAULT_FILE_NAME_LENGTH) {
            throw new FileNameLengthLimitExceededException(FileUploadUtils.DEFAULT_FILE_NAME_LENGTH);
        }

        assertAllowed(file, allowedExtension);

        // A custom rule such as reports/run.sh becomes the stored relative path as given, after
        // cleaning.
        String fileName = fileNameRule;
        if (Objects.equals(USE_ORIGINAL_FILENAME, fileNameRule)) {
            fileName = file.getOriginalFilename();
        } else if (Objects.equals(USE_GENERATE_FILENAME, fileNameRule)) {
            fileName = extractFilename(file);
        }

        // Cleaning comes after every rule, so a client name ../../x.sh is stored as x.sh directly
        // under baseDir.
        String absPath = FileUploadUtils.getAbsoluteFile(baseDir, CleanPathUtils.cleanString(fileName)).getAbsolutePath();
        file.transferTo(Paths.get(absPath));
        return absPath;
    }

    /**
     * Extension rejections map to a script-specific ResultCode and IOException is wrapped;
     * CustomException and FileNameLengthLimitExceededException are unchecked and pass through
     * unchanged.
     */
    public static String uploadScript(String baseDir, MultipartFile file, String fileNameRule) {
        try {
            return upload(baseDir, file, MimeTypeUtils.SCRIPT_EXTENSION, fileNameRule);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidExtensionException ex) {
            throw new CustomException(ResultCode.SCRIPT_EXTENSION_NOT_ALLOW);
        }
    }


    /**
     * LICENSE_EXTENSION has no branch in assertAllowed, so the base InvalidExtensionException
     * arrives and is caught the same way.
     */
    public static String uploadLicense(String baseDir, MultipartFile file, String fileNameRule) {
        try {
            return upload(baseDir, file, MimeTypeUtils.LICENSE_EXTENSION, fileNameRule);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidExtensionException ex) {
            throw new CustomException(ResultCode.LICENSE_EXTENSION_NOT_ALLOW);
        }
    }


    /**
     * A wav outside the voice size window fails with a CustomException that passes through here
     * unmapped.
     */
    public static String uploadVoice(String baseDir, MultipartFile file, String fileNameRule) {
        try {
            return upload(baseDir, file, MimeTypeUtils.VOICE_EXTENSION, fileNameRule);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidExtensionException ex) {
            throw new CustomException(ResultCode.VOICE_EXTENSION_NOT_ALLOW);
        }
    }

    public static String uploadCert(String baseDir, MultipartFile file, String fileNameRule) {
        try {
            return upload(baseDir, file, MimeTypeUtils.CERT_EXTENSION, fileNameRule);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidExtensionException ex) {
            throw new CustomException(ResultCode.CERT_EXTENSION_NOT_ALLOW);
        }
    }

    /**
     * 编码文件名
     */
    public static String extractFilename(MultipartFile file) {
        // Builds datePath/name_uuid.ext from the last segment of the original name and a
        // 32-character hex UUID, so same-named uploads on one day do not collide; a name with no
        // extension leaves a trailing dot.
        return StrUtils.format("{}/{}_{}.{}", DateUtils.datePath(),
                FileNameUtil.getName(file.getOriginalFilename()), IdUtil.fastSimpleUUID(), MimeTypeUtils.getExtension(file));
    }

    /**
     * @param uploadDir 上传文件存储在本地的根路径
     * @param fileName  文件名称
     * @return 本地文件路径
     */
    private static File getAbsoluteFile(String uploadDir, String fileName) {
        File dest = new File(uploadDir + File.separator + fileName);
        // An existing target skips directory creation, and transferTo then replaces that file.
        if (!dest.exists()) {
            if (!dest.getParentFile().exists()) {
                boolean success = dest.getParentFile().mkdirs();
                // A mkdirs failure is only logged; the write in upload then fails with
                // IOException.
                if (!success) {
                    log.warn("无法创建目录");
                }
            }
        }
        // A relative baseDir resolves against the working directory, so upload returns an absolute
        // path.
        return dest.isAbsolute() ? dest : dest.getAbsoluteFile();
    }

    /**
     * 文件大小校验
     *
     * @param file             上传的文件
     * @throws CustomException
     */
    public static void assertAllowed(MultipartFile file, String[] allowedExtension)
            throws CustomException, InvalidExtensionException {
        String fileName = file.getOriginalFilename();
        String extension = MimeTypeUtils.getExtension(file);
        // A null list skips the extension check; an empty one rejects every file.
        if (allowedExtension != null && !isAllowedExtension(extension, allowedExtension)) {
            // The subtype is chosen by array identity, so only the MimeTypeUtils arrays themselves
            // get one; copies and other lists get the base type.
            if (allowedExtension == MimeTypeUtils.IMAGE_EXTENSION) {
                throw new InvalidExtensionException.InvalidImageExtensionException(allowedExtension, extension, fileName);
            } else if (allowedExtension == MimeTypeUtils.VOICE_EXTENSION) {
                throw new InvalidExtensionException.InvalidFlashExtensionException(allowedExtension, extension, fileName);
            } else if (allowedExtension == MimeTypeUtils.SCRIPT_EXTENSION) {
                throw new InvalidExtensionException.InvalidScriptExtensionException(allowedExtension, extension, fileName);
            } else if (allowedExtension == MimeTypeUtils.CERT_EXTENSION) {
                throw new InvalidExtensionException.InvalidCertExtensionException(allowedExtension, extension, fileName);
            } else {
                throw new InvalidExtensionException(allowedExtension, extension, fileName);
            }
        }

        long size = file.getSize();
        // This lookup is case-sensitive, so a.WAV passes the extension check but is held only to
        // DEFAULT_MAX_SIZE, with no minimum.
        if (ArrayUtil.contains(MimeTypeUtils.VOICE_EXTENSION, extension)) {
            // Bounds are inclusive: 20480 and 2097152 bytes pass, and 20479 fails.
            if (size > VOICE_MAX_SIZE || size < VOICE_MIN_SIZE) {
                // The message arguments are fixed literals, not derived from the constants.
                long max = 2;
                long min = 20;
                throw new CustomException(ResultCode.RESOURCE_VOICE_SIZE_NOT_MATCH, min, max);
            }
        } else if (size > DEFAULT_MAX_SIZE) {
            // Integer division gives whole megabytes for the message: 2097152 / 1048576 = 2.
            long defaultSize = (DEFAULT_MAX_SIZE / 1048576);
            throw new CustomException(ResultCode.RESOURCE_FILE_MAX_SIZE_EXCEPTION, defaultSize);
        }

    }

    /**
     * Matching ignores case, so PNG matches png.
     */
    public static boolean isAllowedExtension(String extension, String[] allowedExtension) {
        for (String str : allowedExtension) {
            if (str.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
