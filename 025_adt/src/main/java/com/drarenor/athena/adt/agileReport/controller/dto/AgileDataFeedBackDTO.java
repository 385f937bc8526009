/*
 * Feedback report on a generated answer: sender and tenant identity, question, feedback and
 * rollback codes, opinions, error message and an extension map.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.util.Map;

// 回答反馈上报DTO
@Data
public class AgileDataFeedBackDTO {
    private String userId;

    private String userName;

    /**
     * Numeric fields are boxed, so a value absent from the JSON stays null instead of zero.
     */
    private Long generateSerialNo;

    private String tenantId;

    private String tenantName;

    private String question;

    /** 反馈类型 */
    private Integer feedbackType;

    /** 对话快照id */
    private String snapshotId;
    
    /** 回退类型 */
    private Integer backType;
    
    private String errorMsg;

    /** 答案建议 */
    private String answerOpinion;

    /** 检查建议 */
    private String checkOpinions;

    private String backContent;
    
    private Map<String, Object> extendInfo;
}
