/*
 * Holds one question-and-answer log record with who asked, the question, the answer or error,
 * feedback, timing and source fields. @Builder is paired with @AllArgsConstructor because the
 * builder calls the all-args constructor, and @NoArgsConstructor would otherwise leave no such
 * constructor. This lets a record be built fluently or filled through setters.
 */
package com.drarenor.athena.adt.domain.dto;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 问答日志(Mongo)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataResultLog {

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private String terminal;

    private Long generateSerialNo;

    private String snapshotId;

    private Integer success;

    private String sourceCode;

    private String sourceName;

    private String question;

    private String errorAnswer;

    private String answerOpinion;

    private Integer feedbackType;

    /**
     * params, data and querySchema are free maps whose keys this class does not fix, so readers
     * look values up by key.
     */
    private Map<String, Object> params;

    private Map<String, Object> data;

    private Map<String, Object> querySchema;

    private String backContent;

    private String checkOpinions;

    private Map<String, Object> extendInfo;

    /**
     * createTime, answerTime and createBackTime are zone-less LocalDateTime values, so they follow
     * whatever clock the writer used.
     */
    private LocalDateTime createTime;

    private LocalDateTime answerTime;

    private LocalDateTime createBackTime;

    private Long resSecTime;

    private String applicationCode;

    private String applicationName;

    private String logSaveSuccess;

    private String reason;

    private String productVersion;
}
