/*
 * Notice detail with a description, an error count and the error entries themselves.
 */
package com.drarenor.athena.atmc.notice.model;

import lombok.Data;

import java.util.List;

/**
 * NoticeEocDetailDTO
 */
@Data
public class NoticeEocDetailDTO {
    private String description;
    private Integer errorNum;
    private List<NoticeEocInfoDTO.ErrorData> detail;
}
