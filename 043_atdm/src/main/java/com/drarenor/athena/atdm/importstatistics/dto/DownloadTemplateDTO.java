/*
 * Names an import template file and its required header fields, with action info; Lombok adds the
 * other accessors.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.Set;

@Data
public class DownloadTemplateDTO {
    /**
     * 下载导入模板的名字
     */
    private String fileName;

    /**
     * Excel表头中正式字段的数组
     */
    private Set<String> requiredFields;

    private ActionInfoDTO actionInfo;


    /**
     * Hand-written, so Lombok skips generating its own getFileName.
     */
    public String getFileName() {
        return fileName;
    }
}
