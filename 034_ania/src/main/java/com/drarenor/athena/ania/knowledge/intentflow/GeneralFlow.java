/*
 * Customises the shared start and end sequence of SseFlow only at the start. After the base class
 * caches a message whose JSON holds just a name, specificStart replaces that name with the flow
 * title, a space and the first action scene's name in the request language. The end hook adds
 * nothing.
 */
package com.drarenor.athena.ania.knowledge.intentflow;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;

import java.util.List;

public class GeneralFlow extends SseFlow {

    /**
     * 获取流程类型
     *
     * @return SseFlowToolTypeEnum
     */
    @Override
    public SseFlowToolTypeEnum getFlowType() {
        return null;
    }

    /**
     * 流程开始：名称后追加场景名
     *
     * @param sseEventParams sseEventParams
     */
    @Override
    public void specificStart(SseEventParams sseEventParams) {
        IntentFlowEventData.IntentEventMessage intentEventMessage = getIntentEventMessage(sseEventParams);
        String message = intentEventMessage.getMessage();
        JSONObject jsonObject = JSONObject.parseObject(message);
        // Only the first scene is used. With a null or empty scene list, the cached message keeps
        // the name that flowStart set.
        List<AssistantScene> assistantScenes = sseEventParams.getActionScene().getActionScenes();
        if (CollUtil.isNotEmpty(assistantScenes)) {
            AssistantScene assistantScene = sseEventParams.getActionScene().getActionScenes().get(0);
            String language = sseEventParams.getLanguage();
            String sceneName = assistantScene.getSceneName(language);
            jsonObject.put("name", getFlowType().getTitle(sseEventParams) + " " + sceneName);
            // The message is held as a JSON string, so the edited object is serialized back onto
            // the cached message, which flowStart then sends.
            intentEventMessage.setMessage(jsonObject.toString());
        }
    }

    /**
     * 流程结束
     *
     * @param sseEventParams sseEventParams
     */
    @Override
    public void specificEnd(SseEventParams sseEventParams) {

    }
}
