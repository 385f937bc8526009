package com.drarenor.athena.kmservice.action.execution.model;

/**
 * Says where an execution parameter's value comes from.
 */
public enum ActionParamTypeEnum {
  /**
   * 拉取
   */
  PULLING,
  /**
   * case判断产生的节点
   */
  CASE,
  /**
   * 参数直接传递
   */
  PARAM,
  /**
   * 常量
   */
  CONSTANT,
  /**
   * 系统参数
   */
  SYSPARAM,
  /**
   *多路径
   */
  MULTIPATH
}
