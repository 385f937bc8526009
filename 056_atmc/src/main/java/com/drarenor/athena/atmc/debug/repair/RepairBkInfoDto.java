package com.drarenor.athena.atmc.debug.repair;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修复项目信息使用到的bk卡片信息.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RepairBkInfoDto {
  /**
   * 修复卡片的卡片id.
   */
  private Long cardId;

  /**
   * 修复的活动编号.
   */
  private String activityCode;

  /**
   * 租户id.
   */
  private String tenantId;


  /**
   * bk卡片id.
   */
  private Long backlogId;
}
