/*
 * Holds one agile-report log record: the user, the question and answer, feedback, source and
 * application details, free-form maps and timing. Lombok generates accessors,
 * equals/hashCode/toString, a builder and both constructors, so a record can be built field by
 * field or created empty and filled with setters.
 */
package com.drarenor.athena.adt.agileReport.eventbus;

import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * 敏捷报表日志事件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataLogEvent {
    /**
     * No field has a builder default, so any field the builder leaves out stays null, and the
     * primitive message flag stays false.
     */
    private AuthoredUser authoredUser;
    private String terminal;
    private Long generateSerialNo;
    private String snapshotId;
    private String question;
    private String errorAnswer;
    private String backContent;
    private String checkOpinions;
    private String answerOpinion;
    private Integer feedbackType;
    private Integer success;
    private String sourceName;
    private String sourceCode;
    private String applicationCode;
    private String applicationName;
    private String logSaveSuccess;
    private String reason;
    private String productVersion;
    /**
     * These four maps take any value type, so code reading from them must cast.
     */
    private Map<String,Object> params;
    private Map<String,Object> data;
    private Map<String,Object> extendInfo;
    private Map<String,Object> querySchema;
    private Integer type;

    // 本地设备Local信息
    private String local;

    // 后台消息是否被获取
    private boolean isMessageGet;

    // 提问时间
    private LocalDateTime askTime;

    // 回答时间
    private LocalDateTime answerTime;

    private ADEScencDTO adeScencDTO;

    private String ptxId;

}
