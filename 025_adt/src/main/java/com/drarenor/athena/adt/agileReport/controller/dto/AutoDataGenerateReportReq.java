/*
 * Holds a single boxed Long message id; Lombok generates its getter and setter.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

/**
 * 获取分析师报告: 报告的消息 id
 */
@Data
public class AutoDataGenerateReportReq {

    private Long messageId;
}
