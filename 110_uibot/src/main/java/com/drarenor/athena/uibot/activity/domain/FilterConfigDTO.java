package com.drarenor.athena.uibot.activity.domain;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 过滤配置
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FilterConfigDTO implements Serializable {
  /**
   * 请求的action
   */
  private DataSourceDTO filterAction;
  /**
   * 动作返回过滤参数名
   */
  private List<String> filterFields;
}
