/*
 * Static helpers for import and export: skipping ids already handled before running a lookup,
 * checking an uploaded import file, and deleting temporary files without failing the caller.
 */
package com.drarenor.athena.service.assembly.importexport;

import cn.hutool.core.io.FileUtil;

import com.drarenor.athena.constants.ImportExportConstants;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.multipart.MultipartFile;

@Slf4j
public class AssemblyImportExportUtils {

    /**
     * 只查询尚未处理过的 id；addId 返回 false 表示已处理
     */
    public static <T> List<T> queryEntitiesByIdList(List<String> idList, Predicate<String> addId, Function<List<String>, List<T>> query) {
        // distinct runs before addId, so each id is offered once; addId both tests and records.
        // For example, with a set that already holds b, [a, b, a] queries only [a].
        List<String> newIds = idList.stream().distinct().filter(addId).collect(Collectors.toList());
        // The query is skipped entirely when every id has been seen before.
        if (newIds.isEmpty()) {
            return Collections.emptyList();
        }
        return query.apply(newIds);
    }

    /**
     * 导入文件须为不超过大小上限的 zip
     */
    public static void validateFile(MultipartFile file) {
        // Checks run in the order empty, extension, size, so an empty file reports emptiness even
        // when misnamed; the extension test ignores case.
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("导入文件不能为空");
        }
        String fileName = file.getOriginalFilename();
        if (fileName == null || !fileName.toLowerCase().endsWith(".zip")) {
            throw new IllegalArgumentException("仅支持zip格式的导入文件");
        }
        if (file.getSize() > ImportExportConstants.MAX_ZIP_SIZE_BYTES) {
            throw new IllegalArgumentException("导入文件不能超过" + ImportExportConstants.MAX_ZIP_SIZE_MB + "MB");
        }
    }

    public static void safeDel(File file) {
        try {
            // Failures are logged and swallowed, so cleanup never replaces the caller's result or
            // exception.
            FileUtil.del(file);
        } catch (Exception e) {
            log.warn("删除临时文件失败: {}", file, e);
        }
    }
}
