package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Row of agile_data_cost_detail: what one answer was billed and the responses of the billing calls.
 */
@Data
@TableName(value = "agile_data_cost_detail")
public class AgileDataCostDetail {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    /**
     * Ties the charge to the snapshot of the billed answer.
     */
    private String snapshotId;

    /**
     * Request parameters are kept as text and are not parsed back here.
     */
    private String params;

    /**
     * Raw reply text of each billing call, so a disputed charge can be traced.
     */
    private String cacResponse;

    private String calResponse;

    private String logResponse;

    private String deductClass;

    private LocalDateTime createTime;
}
