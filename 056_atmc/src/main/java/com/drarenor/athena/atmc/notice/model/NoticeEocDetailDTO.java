package com.drarenor.athena.atmc.notice.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.util.List;

/**
 * NoticeEocDetailDTO
 */
@Data
public class NoticeEocDetailDTO {
    private String description;
    private Integer errorNum;
    private List<ErrorData> detail;

    @Data
    public static class ErrorData {
    }
}
