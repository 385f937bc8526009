/*
 * Holds one piece of feedback a user writes back on a generated answer: who wrote it, their tenant
 * and terminal, the question and answer involved, the content and check opinions, extra data and
 * timestamps.
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Builder;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Lombok adds accessors, equals, hashCode, toString and a builder with an all-arguments
 * constructor, so there is no no-argument constructor.
 */
@Data
@Builder
public class AgileDataFeedBack {
    private String userId;        //回寫的用戶ID
    private String userName;      //回寫的用戶名称
    private String tenantId;      //租戶ID
    private String tenantName;    //租戶名称
    private Integer feedbackType;  //回寫类型
    private String terminal;      //終端
    private Long generateSerialNo;   //內容流水號
    private String snapshotId;    //快照ID
    private String question;      //提問
    private String answerOpinion; //回答意見
    private String backContent;   //回寫內容
    private String checkOpinions; //校驗意見
    private Map<String,Object> extendInfo; //扩展資訊
    private LocalDateTime createBackTime;  //回寫内容创建时间
    private LocalDateTime modifyTime;  //回寫内容修改时间
}
