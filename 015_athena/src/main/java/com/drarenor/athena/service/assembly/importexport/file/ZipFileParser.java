/*
 * Reads an export zip back into save DTOs. It unpacks the zip into a sibling directory named after
 * the zip, parses each of the three JSON files when present, and maps every file under assets to a
 * key of the same form the builder wrote into image fields. getLocalImageFile turns such a key
 * back into the extracted file.
 */
package com.drarenor.athena.service.assembly.importexport.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.stereotype.Component;

import static com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.ASSETS_DIR;
import static com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.ASSET_PATH_PREFIX;
import static com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.ASSET_TYPES_FILE;
import static com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.DESIGNERS_FILE;
import static com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.SOLUTION_PLANS_FILE;

/**
 * 解析 ZipFileBuilder 生成的导出 zip
 */
@Component
public class ZipFileParser {

    public ParseResult parseZipFile(File zipFile) {
        // Extracts next to the zip into a folder named after its main name, so export.zip unpacks
        // to export/; this folder is not removed here.
        File dir = ZipUtil.unzip(zipFile, FileUtil.file(zipFile.getParentFile(), FileUtil.mainName(zipFile)), StandardCharsets.UTF_8);
        ParseResult result = new ParseResult();
        result.setSolutionPlans(readList(dir, SOLUTION_PLANS_FILE, SolutionPlanSaveDTO.class));
        result.setDesigners(readList(dir, DESIGNERS_FILE, DesignerSaveDTO.class));
        result.setAssetTypes(readList(dir, ASSET_TYPES_FILE, AssetTypeReqDto.class));
        // listFiles returns null when the zip had no assets folder, which leaves the mapping
        // empty.
        File[] images = FileUtil.file(dir, ASSETS_DIR).listFiles();
        if (images != null) {
            for (File image : images) {
                result.getImageMappings().put(ASSET_PATH_PREFIX + image.getName(), image.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * file://assets/文件名 对应的本地文件，未映射时为 null
     */
    public File getLocalImageFile(String imgPath, Map<String, String> imageMappings) {
        // A null map or an unmapped path gives null; whether the file exists is not checked.
        String localPath = imageMappings == null ? null : imageMappings.get(imgPath);
        return localPath == null ? null : new File(localPath);
    }

    private static <T> List<T> readList(File dir, String fileName, Class<T> type) {
        File file = FileUtil.file(dir, fileName);
        // A missing entry yields an empty mutable list, so a zip holding only some of the files
        // still parses.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        return JSON.parseArray(FileUtil.readString(file, StandardCharsets.UTF_8), type);
    }

    @Data
    public static class ParseResult {
        /**
         * Fields start as empty collections, so isEmpty and the image puts need no null checks.
         */
        private List<SolutionPlanSaveDTO> solutionPlans = new ArrayList<>();
        private List<DesignerSaveDTO> designers = new ArrayList<>();
        private List<AssetTypeReqDto> assetTypes = new ArrayList<>();
        /**
         * file://assets/文件名 -> 解压后的本地路径
         */
        private Map<String, String> imageMappings = new HashMap<>();

        /**
         * Image mappings do not count, so a zip holding only assets is reported empty.
         */
        public boolean isEmpty() {
            return solutionPlans.isEmpty() && designers.isEmpty() && assetTypes.isEmpty();
        }
    }
}
