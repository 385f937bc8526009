package com.drarenor.athena.ania.consumer.constant;

/**
 * 消息类型枚举
 * 定义 Kafka 消息的不同类型
 */
public enum MessageTypeEnum {

	/**
	 * 普通消息
	 */
	MESSAGE,

	/**
	 * 待办任务消息
	 */
	BACKLOG,

	/**
	 * 新对话消息
	 */
	NEWCHAT
}
