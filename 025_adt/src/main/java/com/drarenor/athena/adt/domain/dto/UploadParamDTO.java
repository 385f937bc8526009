/*
 * Lombok @Data holder for upload parameters: file source as stream, local path or JSON, plus name,
 * expiry and token.
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

import java.io.InputStream;

@Data
public class UploadParamDTO {
    private String downloadUrl;
    private String businessKey;
    private String expireDate;
    private String downloadName; // 文件自定义下载名称
    private InputStream inputStream;
    private String token;
    private String fileName;  //本地文件path
    private String fileJson;
}
