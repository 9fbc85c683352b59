/*
 * Reads the text of each resource matching a folder pattern across all classpath roots, one UTF-8
 * string per match. readFileContentsFromFolder calls getDirResource, which builds a wildcard
 * pattern, resolves it through getResources and opens a stream per match; no match or a resolver
 * failure gives null there and an empty list at the top.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * ResourceUtils.
 *
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ResourceUtils {

    public static List<String> readFileContentsFromFolder(String dirPath) {
        List<String> fileContentList = new ArrayList<>();
        try {
            log.info("readFileContentsFromFolder: {}", dirPath);
            InputStream[] inputStreams = getDirResource(dirPath);
            // Null comes both when nothing matches and when resolving failed, since getResources
            // swallows its exception.
            if (inputStreams == null || inputStreams.length == 0) {
                log.info("Content in folder is null or empty");
                return fileContentList;
            }
            log.info("Content in folder size : {}", inputStreams.length);

            // Get the content of the file in the folder
            // transform inputStream to string
            for (InputStream in : inputStreams) {
                String content = IoUtil.readUtf8(in);
                fileContentList.add(content);
            }
        } catch (IOException e) {
            log.error("Read file from {} error", dirPath, e);
        }

        return fileContentList;
    }

    public static InputStream[] getDirResource(String dir)
        throws IOException {
        String resDir = "classpath*:" + dir + "*";
        Resource[] resources = getResources(resDir);

        if (ArrayUtil.isEmpty(resources)) {
            return null;
        }
        InputStream[] files = new InputStream[resources.length];
        for (int i = 0, n = resources.length; i < n; i++) {
            files[i] = resources[i].getInputStream();
        }
        return files;
    }

    private static Resource[] getResources(String resDir) {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            return resolver.getResources(resDir);
        } catch (Exception e) {
            log.error("getResources error:" + e.getMessage());
            return null;
        }
    }

}
