package com.drarenor.athena.agiledataquery.domain.action.execution.model;

/**
 * action type
 */
public enum ActionTypeEnum {
  /**
   * esp接口代理类型
   */
  ESP,
  /**
   * 公式
   */
  FORMULA,
  /**
   * 启动流程
   */
  START_PROCESS,
  /**
   * 变量定义
   */
  GET_VAR,
  /**
   * Entries from here on have no descriptive comments; names are matched by constant name, so
   * renaming breaks stored values.
   */
  BPM,

  /**
   * Declaration order fixes ordinal() and the values() order, so new entries go at the end to keep
   * both unchanged for existing ones.
   */
  IAM,

  EOC,
  START_TASK,
  START_SC,
  TRANS,

  TM,

  ATHENA,

  UIBOT,

  START_DATAEVENT,

  START_SERVICECOMPOSER,

  /**
   * 拉取数据type
   */
  PULL_DATA,

  /**
   * 第三方
   */
  THIRD_PARTY,

  /**
   * 微服务
   */
  MICRO_TRANS,

  /**
   * BMD 类型
   */
  BMD_GENERAL,

  /**
   * bmd
   */
  BMD,

  /**
   * 公式c
   */
  FORMULAC,

  /**
   * SQL 类型
   */
  SQL,

  /**
   * Metric 類型
   */
  METRIC,

  /**
   * BMD-API 類型
   */
  BMD_API,

  /**
   * Input 類型
   */
  INPUT,

  /**
   * Biz parameter 類型
   */
  BIZ_PARAM
}
