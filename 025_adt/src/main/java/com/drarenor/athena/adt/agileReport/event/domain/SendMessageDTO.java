/*
 * Lombok-backed message payload carrying type, body, optional extension, recipient and flags.
 */
package com.drarenor.athena.adt.agileReport.event.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok names the boolean accessors isAlarm()/setAlarm() and
 * isGetMessageInfo()/setGetMessageInfo(), so bean-based JSON tools see the first flag as alarm.
 */
@Data
public class SendMessageDTO {

  /**
   * 消息类型 AUTOMATIC：自动类型，MANUAL：手动类型
   */
  private String msgType;

  /**
   * 消息扩展细类：如 adt相关消息类型
   */
  private String skillType;

  /**
   * 消息主体内容
   */
  private Map<String, Object> msgBody;

  /**
   * 消息扩展内容：可选
   */
  private Map<String, Object> msgExt;

  /**
   * 订阅者：必填
   */
  private String userId;

  /**
   * 是否弹出
   */
  private boolean isAlarm;

  /**
   * 消息编号：手动必填
   */
  private Long messageId;

  /**
   * 更新消息：可选
   */
  private boolean getMessageInfo;


  private String method;
  private List<Map<String, Object>> metricList;
  private String asaCode;
  private String debugModel;
}
