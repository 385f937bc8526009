/*
 * Keeps each import session's files in its own temp directory, TEMP_DIR/import/<sessionId>, for
 * the uploaded zip and the parsed result stored as JSON. Parsed data is written by saveParsedData
 * and pushed to DMC by uploadParsedResult, whose returned file id serves as the import id.
 * downloadParsedResult later pulls that file back into a fresh session. Session status strings are
 * held only in an in-memory map, and deleteSession clears both that entry and the directory.
 */
package com.drarenor.athena.service.assembly.importexport.session;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.service.dmc.DmcService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import static com.drarenor.athena.constants.ImportExportConstants.TEMP_DIR;

/**
 * 导入会话：每个会话一个临时目录（上传的 zip、解析结果）；解析结果经 DMC 存放，确认导入时按文件 id 取回
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ImportSessionManager {

    private static final String UPLOAD_FILE = "upload.zip";
    private static final String PARSED_FILE = "parsed.json";

    private final DmcService dmcService;

    /**
     * sessionId -> 状态
     */
    private final Map<String, String> sessionStatus = new ConcurrentHashMap<>();

    public void createSession(String sessionId, String originalFileName, long size) {
        // Creates the session directory before any file is written into it.
        FileUtil.mkdir(sessionDir(sessionId));
        sessionStatus.put(sessionId, "created");
        log.info("创建导入会话: sessionId={}, fileName={}, size={}", sessionId, originalFileName, size);
    }

    public File getUploadedFile(String sessionId) {
        return FileUtil.file(sessionDir(sessionId), UPLOAD_FILE);
    }

    public void updateStatus(String sessionId, String status) {
        sessionStatus.put(sessionId, status);
    }

    public void saveParsedData(String sessionId, Object parsedData) {
        // Stores the parsed result as JSON in parsed.json, replacing any earlier result of the
        // same session.
        FileUtil.writeString(JSON.toJSONString(parsedData), parsedFile(sessionId), StandardCharsets.UTF_8);
    }

    public <T> T getParsedData(String sessionId, Class<T> type) {
        File file = parsedFile(sessionId);
        // Returns null when nothing was saved for the session, rather than failing on a missing
        // file.
        return file.exists() ? JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8), type) : null;
    }

    /**
     * @return DMC 文件 id，即导入 id
     */
    public String uploadParsedResult(String sessionId) {
        return dmcService.uploadFile2Dmc(parsedFile(sessionId));
    }

    /**
     * 按导入 id 取回解析结果到新的本地会话
     *
     * @return 本地会话 id
     */
    public String downloadParsedResult(String importId) {
        // A new local session id is generated, so the same import id can be downloaded into
        // several independent sessions.
        String sessionId = UUID.randomUUID().toString();
        // Logs the import id as the file name and 0 as the size, because the size is not known
        // before the download.
        createSession(sessionId, importId, 0);
        try (InputStream in = dmcService.download(importId)) {
            FileUtil.writeFromStream(in, parsedFile(sessionId));
        } catch (Exception e) {
            // Removes the partly written session directory and its status, so a failed download
            // leaves no session behind and returns no session id.
            deleteSession(sessionId);
            throw new IllegalStateException("下载解析结果失败: " + importId, e);
        }
        return sessionId;
    }

    public void deleteSession(String sessionId) {
        // A null id is ignored, so callers can pass a session id that was never set.
        if (sessionId == null) {
            return;
        }
        sessionStatus.remove(sessionId);
        FileUtil.del(sessionDir(sessionId));
    }

    private static File parsedFile(String sessionId) {
        return FileUtil.file(sessionDir(sessionId), PARSED_FILE);
    }

    private static String sessionDir(String sessionId) {
        // For session id abc the path is TEMP_DIR, then import, then abc, joined with the platform
        // file separator.
        return TEMP_DIR + File.separator + "import" + File.separator + sessionId;
    }
}
