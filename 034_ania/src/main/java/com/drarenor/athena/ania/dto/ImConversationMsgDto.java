/*
 * Lombok bean for one forwarded instant-message event: sender, receiver, timestamp, body, client
 * and server message ids, and anti-spam results, plus supplier, customer and assistant fields.
 */
package com.drarenor.athena.ania.dto;

import com.drarenor.athena.ania.mongo.domain.Assistant;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ImConversationMsgDto {

    @ApiModelProperty("抄送事件")
	private String eventType;

	@ApiModelProperty("会话具体类型")
	private String convType;

	@ApiModelProperty("消息接收者的用户账号")
	private String to;

	@ApiModelProperty("消息发送者的用户账号")
	private String fromAccount;

	@ApiModelProperty("发送客户端类型")
	private String fromClientType;

	@ApiModelProperty("发送设备id")
	private String fromDeviceId;

	@ApiModelProperty("发送方昵称")
	private String fromNick;

	/**
	 * Boxed Long, so it stays null when the event carries no timestamp.
	 */
	@ApiModelProperty("消息发送时间")
	private Long msgTimestamp;

	@ApiModelProperty("消息内容 文本消息+自定义消息")
	private String msgType;

	@ApiModelProperty("消息内容 文本消息+自定义消息")
	private String body;

	@ApiModelProperty("附加消息")
	private String attach;

	@ApiModelProperty("客户端生成的消息id")
	private String msgidClient;

	@ApiModelProperty("服务端生成的消息id")
	private String msgidServer;

	@ApiModelProperty("重发标记：0不是重发, 1是重发。")
	private String resendFlag;

	private String customSafeFlag;

	private String customApnsText;

	/**
	 * The member list is kept as a single string, so callers must split it themselves.
	 */
	@ApiModelProperty("当前群成员accid列表")
	private String tMembers;

	@ApiModelProperty("消息扩展字段")
	private String ext;

	//===========易盾反垃圾内容===========
	@ApiModelProperty("标识是否被反垃圾")
	private String antispam;

	@ApiModelProperty("安全通反垃圾的原始处理细节")
	private String yidunRes;

	@ApiModelProperty("标识单聊消息是否黑名单")
	private String blacklist;

	@ApiModelProperty("消息发送方的客户端IP地址")
	private String ip;

	@ApiModelProperty("消息发送方的客户端端口号")
	private String port;


	private String supplierType;

	private String customerAccId;

	/**
	 * Boxed, so null means no subtype was set.
	 */
	private Integer assistantSubType;

	private Assistant assistant;

	/**
	 * Only eventType is checked, so a DTO holding a body but no event type still counts as empty.
	 */
	public boolean isEmpty(){
		return null == eventType;
	}

}
