/*
 * Submits a plain text reply for an action scene and reports the outcome over the event stream.
 * The scene data goes to AsaHelper as it is, and the flow is ended as success or failure. An
 * answer text, a verbose completion and a chat-completed event follow, with the scene code and
 * combined message cached in between, and stop runs in finally.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文本消息
 */
@Component
public class TextReplySceneService extends AssistantSceneStrategy {
    private static final Logger log = LoggerFactory.getLogger(TextReplySceneService.class);

    @Autowired
    private AsaHelper asaHelper;

    public TextReplySceneService() {
        super(SCENE_TEXT_REPLY_TYPE);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        //处理文本消息
        try {
            log.info("TextReplySceneService.intentRequestAction pre sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
            flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);
            // sceneData must be a JSONObject; any other type throws a ClassCastException here,
            // which the catch only logs, so no events are sent and only the finally stop runs.
            boolean result = asaHelper.submit((JSONObject) sseEventParam.getActionScene().getSceneData(), sseEventParam.getUser().getToken());
            String msg = null;
            // Any false result from the submit, not only a closed card, produces the card-closed
            // failure text and a flowEnd with false.
            if (result){
                msg = LocalsEnum.isCn(sseEventParam.getLanguage())? "回复成功，感谢您的操作！":"回復成功，感謝您的操作！";
                flowMap.get(sseEventParam.getActionScene().getType()).flowEnd(sseEventParam);
            }else {
                msg = LocalsEnum.isCn(sseEventParam.getLanguage())? "任务卡已经被关闭，回复失败了":"任務卡已經被關閉，回復失敗了";
                flowMap.get(sseEventParam.getActionScene().getType()).flowEnd(sseEventParam,false);
            }
            EventData actionData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent()
                    , SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType()
                    , SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType()
                    , msg);
            sendEventData(sseEventParam, actionData);
            //界面显示接口/聊天记录需要使用
            cacheSceneCode(sseEventParam);
            cacheCombinationMsg(sseEventParam);
            //当前场景处理完毕
            SseEventlEnum.SseEventDataTypeEnum verbose = SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(),verbose.getType(),null,sceneActionMessage(sseEventParam));
            sendEventData(sseEventParam, eventData);
            //对话结束
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(),  null);
            sendEventData(sseEventParam, completed);
        } catch (Exception ex) {
            log.error("TextReplySceneService.dispatchIntentRequest is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        } finally {
            // Runs after success, failure or an exception, so the stream always stops.
            stop(sseEventParam, true);
        }
    }
}
