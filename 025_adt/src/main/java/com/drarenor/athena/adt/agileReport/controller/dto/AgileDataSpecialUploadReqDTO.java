package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 生成式场景 lite 上传的 excel(已存于 DMC), 交给 ChatBI 校验并生成报告
 */
@Data
public class AgileDataSpecialUploadReqDTO implements Serializable {

    // DMC 文件 id
    private String fileId;
    // 文件名称
    private String fileName;
    // 文件下载地址
    private String fileUrl;
    // 是否只校验excel格式
    private boolean ifCheckExcelFormat;
}
