package com.drarenor.athena.adt.domain.dto;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * 敏捷報表資料 DTO
 * */
@Data
@Builder
@AllArgsConstructor
@TableName(value = "agile_data", autoResultMap = true)
@NoArgsConstructor
@Accessors(chain = true)
public class AgileReportDataDTO {
    /**
     * 快照ID
     * */
    private String snapshotId;
    /**
     * 執行者ID
     * */
    private String performerId;

    /**
     * 租戶ID
     * */
    private String tenantId;

    /**
     * 報表代碼
     * */
    private String reportCode;
    /**
     * DMC_ID
     * */
    private String dmcId;
    /**
     * 偵測 ID
     * */
    private String detectionId;

    /**
     * 快照標題
     * */
    private String title;

    /**
     * 閱讀數
     * */
    private Integer readCount = 0;

    /**
     * 建立時間
     */
    protected LocalDateTime createDate;

    /**
     * 最後修改時間
     */
    protected LocalDateTime modifyDate;
}
