/*
 * Buffers SQL statements per entry name in temporary files under a directory created for each
 * builder instance, then packs them into a ZIP written to the caller's output stream.
 * appendSqlFile and appendSql can be called many times for the same name. The first call for a
 * name opens a writer that stays open, and later calls append to that same writer. finish closes
 * all writers and zips every file in the temporary directory, running only once. close calls
 * finish, closes the ZIP stream and deletes the temporary directory, so the builder suits
 * try-with-resources.
 */
package com.drarenor.athena.apimgmt.extension.sql;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

/**
 * 流式ZIP文件构建器
 * 用途：将SQL内容先写入临时文件，再打包为ZIP输出到给定的输出流
 * 策略：
 * - 使用ZipOutputStream实现ZIP格式
 * - 每个文件名对应一个临时SQL文件
 * <p>
 * 使用场景：流式导出API数据到ZIP文件
 */
@Slf4j
public class ZipStreamBuilder implements AutoCloseable {

    /**
     * Wraps the caller's stream in a buffer; finish writes entries into it but only close() closes
     * it.
     */
    private final ZipOutputStream zipOut;
    /**
     * Maps each entry name to its temp file; after creation it serves only for the count and name
     * list logged in finish.
     */
    private final Map<String, File> fileBuffers;
    /**
     * One open writer per entry name, so repeated appends to the same name reuse it instead of
     * reopening the file.
     */
    private final Map<String, FileWriter> fileWriters;  // 记录已打开的文件写入器
    private final Path tempDir;  // 临时文件目录
    /**
     * Guards finish so the temporary files are zipped at most once, even when close follows an
     * explicit finish call.
     */
    private boolean finished = false;

    /**
     * 构造函数
     *
     * @param outputStream 输出流
     * @throws IOException 创建临时目录失败时抛出
     */
    public ZipStreamBuilder(OutputStream outputStream) throws IOException {
        // 包装输出流并创建ZipOutputStream
        this.zipOut = new ZipOutputStream(
                new BufferedOutputStream(outputStream),
                StandardCharsets.UTF_8
        );
        this.fileBuffers = new HashMap<>();
        this.fileWriters = new HashMap<>();

        // 创建临时目录（用于存储临时文件）
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
        // The millisecond timestamp goes into the prefix, and createTempDirectory adds its own
        // unique suffix after the trailing dash.
        this.tempDir = Files.createTempDirectory("zip-export-" + timestamp + "-");
        log.debug("创建临时目录: {}", tempDir);
    }

    /**
     * 追加SQL到指定sheet文件
     * 策略：
     * - 每个sheet对应一个临时文件，通过 FileWriter 持续追加（避免多次打开关闭）
     * - 第一次调用创建文件，后续复用已打开的 FileWriter 直接写入
     * - 文件格式：每条SQL占一行，自动添加换行符
     *
     * @param fileName SQL文件路径（如 "standard-api/standard_api_1_0.sql"）
     * @param sqlList  SQL语句列表
     * @throws IOException 文件创建或写入失败时抛出
     */
    public void appendSqlFile(String fileName, List<String> sqlList) throws IOException {
        // 跳过空SQL
        if (sqlList == null || sqlList.isEmpty()) {
            log.debug("跳过空SQL列表: {}", fileName);
            return;
        }

        log.info("开始写入SQL文件: {}, SQL数量: {}", fileName, sqlList.size());

        // 获取或创建临时文件（使用 FileWriter 支持持续追加模式）
        // FileWriter 会保持文件打开，避免每次 SQL 都打开/关闭
        FileWriter writer = fileWriters.computeIfAbsent(fileName, k -> {
            try {
                // Slashes become underscores so nested names sit flat in tempDir, e.g.
                // "standard-api/standard_api_1_0.sql" becomes "standard-api_standard_api_1_0.sql",
                // which is also the entry name in the ZIP.
                File tempFile = tempDir.resolve(fileName.replace('/', '_')).toFile();
                fileBuffers.put(fileName, tempFile);
                log.info("创建临时文件: {} -> {}", fileName, tempFile.getAbsolutePath());
                return new FileWriter(tempFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // computeIfAbsent cannot pass a checked exception, so it is wrapped; no mapping is
                // stored when the lambda throws.
                throw new RuntimeException("创建临时文件失败: " + fileName, e);
            }
        });

        // 将SQL列表写入临时文件（每条SQL占一行）
        for (String sql : sqlList) {
            // Each statement becomes exactly one line, so separate batches for one name simply
            // continue the same file.
            writer.write(sql);
            writer.write("\n");
        }

        // 刷新写入缓冲
        writer.flush();

        log.info("追加到临时文件: {}, 新增{}条SQL", fileName, sqlList.size());
    }

    /**
     * 追加单条SQL到指定sheet文件
     * 便于逐条SQL写入，自动处理文件的创建和追加
     *
     * @param fileName SQL文件路径
     * @param sql      SQL语句
     * @throws IOException 文件写入失败时抛出
     */
    public void appendSql(String fileName, String sql) throws IOException {
        // 跳过空SQL
        if (sql == null || sql.isEmpty()) {
            // Null or empty statements are dropped before wrapping into a one-element list.
            return;
        }

        // 使用列表调用通用方法
        appendSqlFile(fileName, List.of(sql));
    }

    /**
     * 完成ZIP文件构建
     * 流程：
     * 1. 关闭所有打开的 FileWriter（确保数据写入完毕）
     * 2. 将所有临时文件压缩到ZIP输出流
     * <p>
     * 重复调用时直接返回
     */
    public void finish() {

        if (finished) {
            log.warn("finish()已调用，跳过重复执行");
            return;
        }
        // Set before any work, so if closing or zipping throws, the finish call made by close
        // returns at once instead of retrying.
        finished = true;

        log.info("开始写入ZIP文件, 共{}个文件缓冲区", fileBuffers.size());
        log.debug("文件列表: {}", fileBuffers.keySet());

        // 关闭所有文件写入器
        for (FileWriter writer : fileWriters.values()) {
            // A failed close is only logged, so the remaining writers still close and zipping
            // still proceeds.
            try {
                writer.close();
            } catch (IOException e) {
                log.error("关闭文件写入器失败", e);
            }
        }
        // Cleared so cleanupTempFiles finds no writers left to close again.
        fileWriters.clear();

        // 将所有临时文件写入ZIP输出流（不包含临时目录本身）
        ZipUtil.zip(zipOut, StandardCharsets.UTF_8, false, null, tempDir.toFile().listFiles());

        log.debug("ZIP写入完成");
    }

    /**
     * 关闭ZIP构建器
     * 流程：
     * 1. 完成ZIP文件构建（调用finish）
     * 2. 关闭ZIP输出流
     * 3. 清理所有临时文件和目录
     */
    @Override
    public void close() throws IOException {
        try {
            // The finally block closes the ZIP stream and removes the temporary directory even
            // when finish throws.
            finish();
        } finally {
            // 关闭ZIP输出流
            try {
                // Closing the ZipOutputStream also closes the buffered stream and the caller's
                // outputStream beneath it.
                zipOut.close();
            } catch (IOException e) {
                log.error("关闭ZIP输出流失败", e);
            }
            // 清理所有临时文件和目录
            cleanupTempFiles();
        }
    }

    /**
     * 清理临时文件和目录
     */
    private void cleanupTempFiles() {
        // Any exception during cleanup is only logged, so cleanup never makes close throw.
        if (tempDir != null && Files.exists(tempDir)) {
            try {
                // 关闭所有还未关闭的写入器
                fileWriters.values().forEach(IoUtil::close);
                fileWriters.clear();

                // 清空文件缓冲区
                fileBuffers.clear();
                // 删除整个临时目录
                FileUtil.del(tempDir.toFile());
                log.info("删除临时目录: {}", tempDir);
            } catch (Exception e) {
                log.error("清理临时文件失败", e);
            }
        }
    }

}
