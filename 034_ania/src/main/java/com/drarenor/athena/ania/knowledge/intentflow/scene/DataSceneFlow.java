/*
 * A Spring component that keeps GeneralFlow's behaviour unchanged and only reports its flow type
 * as KNOWLEDGE_BASE_QUERY_CALL.
 */
package com.drarenor.athena.ania.knowledge.intentflow.scene;

import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.GeneralFlow;

import org.springframework.stereotype.Component;

/**
 * 数据意图-场景调用
 */
@Component
public class DataSceneFlow extends GeneralFlow {

    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return SseFlowToolTypeEnum.KNOWLEDGE_BASE_QUERY_CALL;
    }


}
