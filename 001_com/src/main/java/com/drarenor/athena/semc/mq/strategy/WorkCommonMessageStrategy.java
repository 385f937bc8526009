/*
 * Contract for type-specific message handlers: getType reports the MQMessageTypeEnum value served,
 * and doHandler processes an MQMessageDTO, returning a boolean.
 */
package com.drarenor.athena.semc.mq.strategy;

import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用消息，策略接口
 */
public interface WorkCommonMessageStrategy {

	Logger logger = LoggerFactory.getLogger(WorkCommonMessageStrategy.class);

	/**
     * 调用类型
     * @return 类型
     */
	MQMessageTypeEnum getType();

	/**
     * 消息执行方法
     * @param message 消息内容
     */
	boolean doHandler(MQMessageDTO message);

}
