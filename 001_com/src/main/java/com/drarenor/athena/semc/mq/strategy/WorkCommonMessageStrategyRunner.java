package com.drarenor.athena.semc.mq.strategy;

import com.drarenor.athena.semc.mq.dto.MQMessageDTO;

/**
 * 通用消息，策略执行
 */
public interface WorkCommonMessageStrategyRunner {

	/**
     * 根据消息类型，对消息分发处理
     * @param messageDTO 消息内容
     */
	boolean doHandler(MQMessageDTO messageDTO);

}
