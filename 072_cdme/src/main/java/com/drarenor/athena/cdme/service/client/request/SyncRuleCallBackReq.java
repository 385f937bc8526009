/*
 * Report of a rule sync result: transaction, rule, result text and error message.
 */
package com.drarenor.athena.cdme.service.client.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则同步结果回报: 同步事务、规则、结果 (success/failure) 与错误信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyncRuleCallBackReq {

    private String transactionId;

    private String ruleId;

    private String result;

    private String errorMessage;
}
