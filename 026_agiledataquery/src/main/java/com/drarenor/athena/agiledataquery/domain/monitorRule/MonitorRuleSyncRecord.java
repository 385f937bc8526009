package com.drarenor.athena.agiledataquery.domain.monitorRule;

import java.util.Date;

import lombok.Data;

/**
 * 高级异常监控规则同步信息
 */
@Data
public class MonitorRuleSyncRecord {
    //交易Id
    private String transactionId;
    //请求类型
    private String type;
    //监控规则Id
    private String ruleId;
    //租户Id
    private String tenantId;
    //产品对应的eocMap
    private EocMapDTO eocMap;
    //租户上次发送记录中对应的同步参数
    private MonitorRuleTenantConfig preTenantConfig;
    //是否跨层
    private Boolean crossLevel;
    //发送租户参数
    private String sendMessage;
    //发送时间
    private Date createDate;
    //错误次数
    private Integer errorTimes;
    //错误信息
    private String errorMessage;
    //前一次同步记录的交易Id
    private String preTransactionId;
}
