/*
 * Both fields are plain; the sequence list keeps its TmSequence entries in list order.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

/**
 * 审批设定: 类型与签核顺序
 */
@Data
public class TmApprove {
    private String type;
    private List<TmSequence> sequence;
}
