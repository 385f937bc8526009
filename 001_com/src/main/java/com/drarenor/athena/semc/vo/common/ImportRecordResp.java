/*
 * Lombok record of an import: source and failure files, each with id, name and URL, plus success
 * and fail counts and audit fields. Create and modify times are text, while delTime is a
 * LocalDateTime.
 */
package com.drarenor.athena.semc.vo.common;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
public class ImportRecordResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String createTime;

    private String modifyTime;

    private String createUserId;

    private String modifyUserId;

    private LocalDateTime delTime;

    private Integer delFlag;

    private String delUserId;

    private Long id;

    private String fileId;

    private String fileName;

    private String failFileId;

    private String failFileName;

    private String failFileUrl;

    private Integer successCount;

    private Integer failCount;

    private Integer objType;

    private String createUserName;

    private String tenantId;

    private String fileUrl;
}
