/*
 * Turns an agile-data log event and its matching IM message log into a MongoDB document for the
 * ania_agile_data_result_log collection. The static save factory copies the asking user's identity
 * from the event's authored user. It then copies the answer, feedback and check fields and
 * replaces null or empty maps with fresh HashMaps. It stamps the creation time and works out the
 * response time in whole seconds when both the ask and answer times are known. It only builds the
 * object and does not write it anywhere.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.google.common.collect.Maps;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.MapUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Lombok generates accessors, a builder, and no-arg and all-args constructors; save relies on the
 * no-arg constructor plus setters.
 */
@Document("ania_agile_data_result_log")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataResultLog {

    /**
     * save never sets the id, so it stays null until Spring Data MongoDB assigns one when the
     * document is inserted.
     */
    @Id
    private String id;                           //主鍵id
    private String assistantCode;                //智能助理
    private String userId;                       //當前提問用戶id
    private String userName;                     //當前提問用戶name
    private String tenantId;                     //當前提問用戶tenantId
    private String tenantName;                   //當前提問用戶tenantName
    private String terminal;                     //當前提問端點
    private String msgidServer;                  //當前提問msgidServer
    private String snapshotId;                   //當前提問snapshotId
    private String question;                     //當前提問問題
    private String errorAnswer;                  //錯誤回應問題
    private String answerOpinion;                //錯誤回應建議
    private String backContent;                  //回傳內容
    private String checkOpinions;                //自定校驗環節異常訊息
    private Integer feedbackType;                //用戶反饋
    private Integer success;                     //是否回答成功
    private String answer;                       //AI回答結果
    private Map<String, Object> params;          //當前提取參數result
    private Map<String, Object> data;            //當前實體數據資料
    private Map<String, Object> extendInfo;      //當前提問context
    private Map<String, Object> querySchema;     //當前提問參數
    private LocalDateTime createTime;            //提問時間
    private LocalDateTime createBackTime;        //回調時間
    private LocalDateTime modifyTime;            //修改時間
    private LocalDateTime answerTime;            //AI回答時間
    /**
     * Held as a string of whole seconds, and left null unless both the ask and answer times exist.
     */
    private String resSecTime;                   //AI回答耗時(秒)
    private ImMessageLog imMessageLog;           //符合當前步驟的imMessageLog

    /**
     * The event and its authored user must be non-null, because getAuthoredUser() is dereferenced
     * four times without a check; querySchema, createBackTime and modifyTime are left unset here.
     */
    public static AgileDataResultLog save(AgileDataLogEvent agileDataLogEvent, ImMessageLog imMessageLog) {
        AgileDataResultLog agileDataResultLog = new AgileDataResultLog();
        agileDataResultLog.setUserId(agileDataLogEvent.getAuthoredUser().getUserId());
        agileDataResultLog.setUserName(agileDataLogEvent.getAuthoredUser().getUserName());
        agileDataResultLog.setTenantId(agileDataLogEvent.getAuthoredUser().getTenantId());
        agileDataResultLog.setTenantName(agileDataLogEvent.getAuthoredUser().getTenantName());
        agileDataResultLog.setTerminal(agileDataLogEvent.getTerminal());

        agileDataResultLog.setAssistantCode(agileDataLogEvent.getAssistantCode());
        agileDataResultLog.setMsgidServer(agileDataLogEvent.getMsgidServer());
        agileDataResultLog.setSnapshotId(agileDataLogEvent.getSnapshotId());
        agileDataResultLog.setSuccess(agileDataLogEvent.getSuccess());
        agileDataResultLog.setErrorAnswer(agileDataLogEvent.getErrorAnswer());
        agileDataResultLog.setAnswerOpinion(agileDataLogEvent.getAnswerOpinion());
        agileDataResultLog.setAnswer(agileDataLogEvent.getAnswer());
        agileDataResultLog.setFeedbackType(agileDataLogEvent.getFeedbackType());
        // A null or empty map becomes a new HashMap, so the stored document has an empty object
        // rather than null; a non-empty map is kept by reference, not copied.
        agileDataResultLog.setParams(MapUtils.isNotEmpty(agileDataLogEvent.getParams()) ? agileDataLogEvent.getParams() : Maps.newHashMap());
        agileDataResultLog.setData(MapUtils.isNotEmpty(agileDataLogEvent.getData()) ? agileDataLogEvent.getData() : Maps.newHashMap());
        agileDataResultLog.setBackContent(agileDataLogEvent.getBackContent());
        agileDataResultLog.setCheckOpinions(agileDataLogEvent.getCheckOpinions());
        agileDataResultLog.setExtendInfo(MapUtils.isNotEmpty(agileDataLogEvent.getExtendInfo()) ? agileDataLogEvent.getExtendInfo() : Maps.newHashMap());

        // This is the time save runs, not the event's ask time, which is used only to compute the
        // duration below.
        agileDataResultLog.setCreateTime(LocalDateTime.now());
        agileDataResultLog.setAnswerTime(agileDataLogEvent.getAnswerTime());
        agileDataResultLog.setImMessageLog(imMessageLog);

        Optional<LocalDateTime> askTimeOptional = Optional.ofNullable(agileDataLogEvent.getAskTime());
        Optional<LocalDateTime> answerTimeOptional = Optional.ofNullable(agileDataLogEvent.getAnswerTime());
        // For an ask time of 10:00:00 and an answer time of 10:00:07.9, getSeconds drops the
        // fraction and gives "7"; an answer earlier than the ask gives a negative number.
        if (askTimeOptional.isPresent() && answerTimeOptional.isPresent()) {
            Duration duration = Duration.between(agileDataLogEvent.getAskTime(), agileDataLogEvent.getAnswerTime());
            String resSecTime = String.valueOf(duration.getSeconds());
            agileDataResultLog.setResSecTime(resSecTime);
        }
        return agileDataResultLog;
    }
}
