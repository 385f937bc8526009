/*
 * Carries a user's feedback on an assistant answer, such as corrections, reasons and returned
 * content; only msgidServer is constrained, and it is rejected when null, empty or whitespace once
 * bean validation runs.
 */
package com.drarenor.athena.ania.dto.agile;

import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AgileDataFeedBackDto {

	private String assistantCode;
	private String userId;
	private String userName;
	/**
	 * 此回传id
	 **/
	@NotBlank(message = "msgidServer不能为空")
	private String msgidServer;
	/**
	 * Tenant fields travel with the user fields, and neither set is validated.
	 */
	private String tenantId;
	private String tenantName;

	/**
	 * 反馈类型
	 **/
	private Integer feedbackType;
	/**
	 * 被回传的数据数据结果ID
	 **/
	private String snapshotId;
	/**
	 * 回传数据类型
	 **/
	private Integer backType;
	/**
	 * 回传数据message
	 **/
	private String errorMsg;
	
	/**
	 * 纠正内容
	 */
	private String answer;
	
	/**
	 * 修正理由或回传理由
	 */
	private String answerOpinion;
	
	/**
	 * 纠正bbox列表、答案理由
	 */
	private String checkOpinions;
	
	/**
	 * 回传内容
	 */
	private String backContent;
	
	/**
	 * 扩展信息
	 **/
	private Map<String, Object> extendInfo;
}
