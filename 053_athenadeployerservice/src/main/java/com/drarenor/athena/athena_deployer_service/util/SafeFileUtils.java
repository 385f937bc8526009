/*
 * Screens file paths before a File is created. isValidPath returns true when a path is rejected
 * and false when it is accepted. createFile builds a File only on false and otherwise throws
 * IllegalArgumentException.
 */
package com.drarenor.athena.athena_deployer_service.util;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SafeFileUtils {

    /**
     * Absolute prefixes that isValidPath refuses.
     */
    private static final List<String> BLACKLISTED_DIRECTORIES = Arrays.asList("/etc", "/bin", "/sbin", "/root", "/dev", "/proc");

    public static boolean isValidPath(String path) {
        // A null or empty path is rejected, so createFile throws for it.
        if(path == null || path.isEmpty()){
            log.error("current absolute path is empty ,path is:{}", path);
            return true;
        }
        try {
            // 将路径转换为绝对路径
            Path resolvedPath = Paths.get(path).toAbsolutePath();
            // 如果解析后的路径与规范化后的路径不同，说明路径中可能包含非法字符或结构
            if (!resolvedPath.normalize().toString().equals(resolvedPath.toString())) {
                return true;
            }
            // 检查路径是否在被禁止的目录中
            for (String blacklistedDir : BLACKLISTED_DIRECTORIES) {
                // Path.startsWith compares whole name elements, so "/etc/hosts" matches "/etc" but
                // "/etcx" does not.
                if (resolvedPath.startsWith(blacklistedDir)) {
                    log.error("Path starts with a blacklisted directory: {}", blacklistedDir);
                    return true;
                }
            }
            return false; // 路径有效
        } catch (InvalidPathException e) {
            log.error("Invalid path format: {}", path, e);
            return true; // 路径无效
        }
    }

    /**
     * 创建安全文件的方法
     *
     * @param path 文件路径
     * @return 返回安全的文件对象
     * @throws IllegalArgumentException 如果路径无效则抛出异常
     */
    public static File createFile(String path) {
        // A true result from isValidPath means rejection, so the exception is thrown on true.
        if (isValidPath(path)) {
            throw new IllegalArgumentException("Invalid file path: " + path);
        }
        return new File(path); // 返回安全的文件对象
    }

}
