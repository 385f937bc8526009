/*
 * Builds an export zip by writing each export list as JSON into a temporary work directory,
 * optionally pulling solution images into an assets folder first, then zipping the directory to
 * the target path. Image paths are rewritten into the prefix that ZipFileParser maps back to
 * extracted files, so the two classes must share these constants.
 */
package com.drarenor.athena.service.assembly.importexport.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 导出 zip：solutionPlans.json、designers.json、assetTypes.json，解决方案图片放在 assets/ 下
 */
@Slf4j
@Component
public class ZipFileBuilder {

    public static final String SOLUTION_PLANS_FILE = "solutionPlans.json";
    public static final String DESIGNERS_FILE = "designers.json";
    public static final String ASSET_TYPES_FILE = "assetTypes.json";
    public static final String ASSETS_DIR = "assets";
    /**
     * Rewritten image paths take this form; ZipFileParser builds its lookup keys with the same
     * prefix.
     */
    public static final String ASSET_PATH_PREFIX = "file://" + ASSETS_DIR + "/";

    public File buildZipToFile(ExportData data, String filePath, boolean processSolutionImages) {
        // The work directory sits beside the target zip, named filePath plus _dir, and is deleted
        // in finally whether or not zipping succeeds.
        File workDir = FileUtil.mkdir(filePath + "_dir");
        try {
            // Images are packed before the JSON is written because packImage rewrites img on the
            // DTOs passed in, and the JSON must carry the rewritten paths; the caller's objects
            // keep that change.
            if (processSolutionImages) {
                data.getSolutionPlans().forEach(solution -> packImage(solution, workDir));
            }
            writeJson(workDir, SOLUTION_PLANS_FILE, data.getSolutionPlans());
            writeJson(workDir, DESIGNERS_FILE, data.getDesigners());
            writeJson(workDir, ASSET_TYPES_FILE, data.getAssetTypes());
            return ZipUtil.zip(workDir.getAbsolutePath(), filePath);
        } finally {
            FileUtil.del(workDir);
        }
    }

    /**
     * 把网络图片下载进 assets/，图片地址改为 file://assets/文件名；下载失败时保留原地址
     */
    protected void packImage(SolutionPlanSaveDTO solution, File workDir) {
        String img = solution.getImg();
        if (StrUtil.isBlank(img) || !StrUtil.startWithAny(img, "http://", "https://")) {
            return;
        }
        try {
            // The name is the plan code plus the last path segment with any query removed; for
            // example, type crm and an address ending in /img/logo.png?v=2 give crm_logo.png.
            String fileName = solution.getType() + "_" + FileUtil.getName(StrUtil.subBefore(img, "?", false));
            HttpUtil.downloadFile(img, FileUtil.file(workDir, ASSETS_DIR, fileName));
            // Reached only after a successful download, so a failed image keeps its original
            // address.
            solution.setImg(ASSET_PATH_PREFIX + fileName);
        } catch (Exception e) {
            log.warn("下载解决方案图片失败，保留原地址: {}", img, e);
        }
    }

    private static void writeJson(File workDir, String fileName, List<?> list) {
        // A null list writes no file, and the parser then reads that entry as an empty list.
        if (list != null) {
            FileUtil.writeString(JSON.toJSONString(list), FileUtil.file(workDir, fileName), StandardCharsets.UTF_8);
        }
    }

    @Data
    public static class ExportData {
        private List<SolutionPlanSaveDTO> solutionPlans;
        private List<DesignerSaveDTO> designers;
        private List<AssetTypeReqDto> assetTypes;
    }
}
