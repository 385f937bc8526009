/*
 * Reads and writes JSON data files with fastjson and Hutool I/O. Every method that takes a
 * file-system path first passes it through SafeFileUtils.createFile, which throws
 * IllegalArgumentException for a rejected path; readObjectFromFilePath reads from the classpath
 * instead. The folder helpers work only on the top level of a folder and skip subdirectories.
 */
package com.drarenor.athena.athenadeployer.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.ClassPathResource;

/**
 * 本地编译数据文件的读写
 */
public class FileUtils {

    /**
     * The JVM working directory with a trailing separator, so callers can append a relative name
     * directly.
     */
    public static final String gitFilePath = System.getProperty("user.dir") + File.separator;

    public static void writeObjectToJson(String filePath, Object object) {
        File file = SafeFileUtils.createFile(filePath);
        // Circular reference detection is off, so an object reached twice is written out in full
        // each time rather than as a fastjson $ref marker.
        FileUtil.writeString(JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect), file, StandardCharsets.UTF_8);
    }

    public static <T> T readObjectFromFilePath(String classPathFile, Class<T> clazz) {
        // The name is resolved on the classpath, not on the file system; a missing resource
        // surfaces as the IOException below.
        try (InputStream inputStream = new ClassPathResource(classPathFile).getInputStream()) {
            return readObjectFromInputStream(inputStream, clazz);
        } catch (IOException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new IllegalStateException("read " + classPathFile + " failed", e);
        }
    }

    public static <T> T readObjectFromFilePath2(String filePath, Class<T> clazz) {
        return JSON.parseObject(FileUtil.readString(SafeFileUtils.createFile(filePath), StandardCharsets.UTF_8), clazz);
    }

    public static <T> T readObjectFromFullFilePath(String filePath, Class<T> clazz) {
        File file = SafeFileUtils.createFile(filePath);
        // A missing file yields null instead of an exception, unlike readObjectFromFilePath2.
        if (!file.exists()) {
            return null;
        }
        return JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8), clazz);
    }

    public static <T> T readObjectFromInputStream(InputStream inputStream, Class<T> clazz) {
        return JSON.parseObject(IoUtil.read(inputStream, StandardCharsets.UTF_8), clazz);
    }

    public static <T> List<T> readAllObjectFromFilePath(String folderPath, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        File folder = SafeFileUtils.createFile(folderPath);
        // listFiles returns null when the path is not a directory or cannot be read, which gives
        // an empty list here; entry order follows the file system.
        File[] files = folder.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile()) {
                result.add(JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8), clazz));
            }
        }
        return result;
    }

    public static void copyFolder(String sourceFolder, String targetFolder) {
        File source = SafeFileUtils.createFile(sourceFolder);
        if (!source.exists()) {
            return;
        }
        // The target folder is created if absent, and existing files with the same names are
        // overwritten.
        FileUtil.copyContent(source, FileUtil.mkdir(SafeFileUtils.createFile(targetFolder)), true);
    }

    public static void copyFolderWithoutNullValue(String sourceFolder, String targetFolder) {
        File[] files = SafeFileUtils.createFile(sourceFolder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Parsing into a JSONObject and writing back through writeObjectToJson drops
                // null-valued entries, since fastjson leaves null fields out by default; each file
                // keeps its name in the target folder.
                JSONObject data = JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8));
                writeObjectToJson(targetFolder + File.separator + file.getName(), data);
            }
        }
    }

    public static void clearFolder(String folderPath) {
        // Empties the folder's contents while keeping the folder itself.
        FileUtil.clean(SafeFileUtils.createFile(folderPath));
    }
}
