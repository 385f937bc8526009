/*
 * Marks the outgoing message as a pure picture when a forecast assistant receives a question with
 * no text. For any other assistant subtype, it leaves the message untouched.
 */
package com.drarenor.athena.ania.service.scene.callback;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

import org.springframework.stereotype.Component;

@Component
public class ForecastCallComponent extends CallComponent {
    @Override
    public void processMsg(SseEventParams sseEventParams, SendMqYunxinMsg problem) {
        if (!sseEventParams.getAssistant().getAssistantSubType().equals(AssistantSubTypeEnum.FORECAST.getType())) {
            return;
        }
        //没有文字时标记为纯图片
        if (StrUtil.isBlank(sseEventParams.getQuestion().getMessage().getText())) {
            JSONObject newMessage = new JSONObject();
            newMessage.fluentPut("purePicture", true);
            problem.setCustomMsg(newMessage);
        }
    }
}
