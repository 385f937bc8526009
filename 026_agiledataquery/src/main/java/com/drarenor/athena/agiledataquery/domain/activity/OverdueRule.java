/*
 * Describes how an overdue message is sent: its timing as delay, interval and count, its content,
 * and free-form config and operation maps, on top of DomainEntity's tenant fields.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.DomainEntity;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality ignores the inherited DomainEntity fields, so two rules that differ only in tenant or
 * version compare equal. The generated toString leaves those fields out as well.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class OverdueRule extends DomainEntity {
    /**
     * 流程类型
     */
    private String processType;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 消息内容
     */
    private String messageContent;

    /**
     * 延迟时间
     */
    private Long delayTime;

    /**
     * 发送间隔
     */
    private Long sendInterval;

    /**
     * 发送次数
     */
    private Integer sendCount;

    /**
     * 载荷信息
     */
    private Map<String, Object> config;

    /**
     * 消息的操作
     */
    private List<Map<String, Object>> operations;
}
