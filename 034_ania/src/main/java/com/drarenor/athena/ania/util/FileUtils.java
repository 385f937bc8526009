/*
 * Reads a classpath resource into a String.
 */
package com.drarenor.athena.ania.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtils {


    private static final Logger log = LogManager.getLogger(FileUtils.class);

    /**
     * filePath is resolved by the class loader, not the file system; a missing resource or a read
     * error both give an empty string, and bytes are decoded with the platform default charset.
     */
    public static String readFromFilePath(String filePath) {
        byte[] bytes = new byte[0];
        // JDK7开始,可以在try后面的括号内定义需要使用的资源，在{}内关闭资源，如果有多个需要关闭的资源就使用;分隔，如果是jdk6或以下，就必须在finally块关闭资源
        try (InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(filePath)) {
            if (in != null) {
                bytes = in.readAllBytes();
            }
        } catch (IOException e) {
            log.error("获取{}数据失败 fail.msg = {}", filePath, e.getMessage());
        }
        return new String(bytes);
    }


}
