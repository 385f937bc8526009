/*
 * Lombok @Data bean tying one activity id to its access value.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

@Data
public class AccessDTO {
  private String tmActivityId;

  private String access;// 读写类型
}
