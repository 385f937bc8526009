/*
 * Identifies a resolution plan by id, name and project code.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class ExceptionResolvePlan {

  private String planId;

  private String planName;

  private String projectCode;

  /**
   * 废弃的字段
   */
  @Deprecated
  private String approveActivityCode;

}
