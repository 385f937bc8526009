/*
 * Drains an InputStream into a String and closes the stream when done. read0 copies characters in
 * chunks and keeps the text unchanged, read1 reads line by line, and read2 copies raw bytes and
 * decodes them at the end.
 */
package com.galritor.agile.framework.core.util.io;

import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * change InputStream to String
 */
public class JaInputStreamUtil {
    private static final int defaultBufferSize = 1024 * 64;

    /**
     * Only the first vararg counts, and none or a non-positive value selects 64 KiB: bufferSize()
     * and bufferSize(0) give 65536, while bufferSize(4096) gives 4096.
     */
    private static int bufferSize(Integer... _bufferSize) {
        return JaCollectionUtil.isEmpty(_bufferSize) ? defaultBufferSize : _bufferSize[0] <= 0 ? defaultBufferSize
                : _bufferSize[0];
    }

    @SneakyThrows
    public static String read0(InputStream is, Charset charset, Integer... bufferSize) {
        try (InputStream autoInputStream = is) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset))) {
                try (StringWriter writer = new StringWriter()) {
                    char[] buffer = new char[bufferSize(bufferSize)];
                    int length;
                    // With a buffer of at least one char, read returns -1 only at end of stream
                    // and never returns 0, so the loop ends only there.
                    while ((length = reader.read(buffer)) > 0) {
                        writer.write(buffer, 0, length);
                    }
                    return writer.toString();
                }
            }
        }
    }

    @SneakyThrows
    public static String read1(InputStream is, Charset charset) {
        StringBuilder fileContent = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, charset))) {
            String newFileContentLine;
            while ((newFileContentLine = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and nothing is appended in their place, so the
                // lines "a" and "b" come back as "ab".
                fileContent.append(newFileContentLine);
            }
        }
        return fileContent.toString();
    }

    @SneakyThrows
    public static String read2(InputStream is, Integer... bufferSize) {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] data = new byte[bufferSize(bufferSize)];
            int read;
            while ((read = is.read(data)) != -1) {
                buffer.write(data, 0, read);
            }
            // ByteArrayOutputStream.toString decodes with the platform default charset, since this
            // method takes none.
            return buffer.toString();
        } finally {
            is.close();
        }
    }
}
