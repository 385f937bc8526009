package com.drarenor.athena.atmc.debug.repair;

import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 修复卡片信息
 */
@Data
public class RepairCardInfo implements Serializable {
  /**
   * 卡片bpm数据
   */
  private String bpmData;
  /**
   * 卡片id
   */
  private Long cardId;

  /**
   * 租户id.
   */
  private String tenantId;

  /**
   * bk数据存储.
   */
  private List<ParserBo> bkList;


  /**
   * bk卡片id
   */
  private Long backlogId;

  /**
   * 活动编号.
   */
  private String activityCode;
}
