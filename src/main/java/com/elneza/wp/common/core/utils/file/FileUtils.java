package com.elneza.wp.common.core.utils.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.text.CharSequenceUtil;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StrUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.multipart.MultipartFile;

/**
 * FileUtils.
 *
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FileUtils extends FileUtil {
	/**
	 * copy file.
	 *
	 * @param file   File
	 * @param output output stream
	 * @throws IOException IOException
	 */
	public static void copyFile(File file, OutputStream output)
			throws IOException {
		if (FileUtil.isEmpty(file)) {
			throw new CustomException(ResultCode.FILE_EMPTY_NOT_ALLOW);
		}
		try (FileInputStream inputStream = new FileInputStream(file)) {
			IoUtil.copy(inputStream, output);
		}
	}

	/**
	 * judge the file is empty or not.
	 *
	 * @param multipartFile MultipartFile
	 * @return boolean
	 */
	public static boolean isEmpty(MultipartFile multipartFile) {
		return Objects.isNull(multipartFile) || multipartFile.isEmpty();
	}

	/**
	 * judge the file is not empty.
	 *
	 * @param multipartFile MultipartFile
	 * @return boolean
	 */
	public static boolean isNotEmpty(MultipartFile multipartFile) {
		return !isEmpty(multipartFile);
	}

	/**
	 * judge the file name is valid or not.
	 *
	 * @param fileName file name
	 * @return boolean
	 */
	public static boolean isValidFileName(String fileName) {
		if (fileName == null || fileName.length() > 255) {
			return false;
		}
		String regex = "^[^<>:\"/\\\\|?*]+$"; // illegal characters
		return fileName.matches(regex);
	}


	/**
	 * get current path.
	 *
	 * @return current path
	 */
	public static String getCurrentPath() {
		String path = new File(".").getAbsolutePath();
		return StrUtils.removeLastDot(path);
	}


	/**
	 * normalize, remove the last '/'.
	 *
	 * @param path the file path
	 * @return new format path
	 */
	public static String normalizeNoEndSeparator(String path) {
		if (path == null) {
			return null;
		}
		String normalized = FileUtil.normalize(path);
		normalized = CharSequenceUtil.replace(normalized, "\\", "/");
		return CharSequenceUtil.removeSuffix(normalized, "/");
	}
}
