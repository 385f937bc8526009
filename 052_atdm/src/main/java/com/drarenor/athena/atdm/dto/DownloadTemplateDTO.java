package com.drarenor.athena.atdm.dto;

import com.drarenor.athena.atdm.importstatistics.dto.ActionInfoDTO;

import lombok.Data;

import java.util.Set;

/**
 * 下载模板内容
 */
@Data
public class DownloadTemplateDTO {

    // 后台返回文件名称
    private String fileName;

    // 需要展示的字段，不存在则不需要展示
    private Set<String> requiredFields;

    // actionType./actionId
    private ActionInfoDTO actionInfo;

}
