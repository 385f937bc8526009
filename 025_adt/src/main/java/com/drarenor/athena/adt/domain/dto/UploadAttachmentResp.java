package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

/**
 * DMC 上传结果: 文件 id 与分享地址
 */
@Data
public class UploadAttachmentResp {

    private String id;

    private String fileName;

    /**
     * Filled from the DMC share of the stored file id.
     */
    private String url;
}
