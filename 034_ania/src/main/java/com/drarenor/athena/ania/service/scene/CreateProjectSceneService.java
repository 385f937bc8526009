/*
 * Handles the create-project scene (type 105) for one streamed request, in the same order as the
 * transaction scene. It caches scene data, sends the scene_action message, starts the flow,
 * creates the project, streams the outcome text and sends a chat-completed event. Unlike the
 * transaction scene, it takes the whole command from the action scene's scene data.
 * stop(sseEventParam, true) runs in finally on every path.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.BusinessCreateProjectDto;
import com.drarenor.athena.ania.dto.chatgpt.command.BaseCommand;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CreateProjectSceneService extends AssistantSceneStrategy{
    private static final Logger log = LoggerFactory.getLogger(CreateProjectSceneService.class);
    @Autowired
    private AsaHelper asaHelper;

    /**
     * Registers this strategy under SCENE_CREATE_PROJECT_TYPE.
     */
    public CreateProjectSceneService() {
        super(SCENE_CREATE_PROJECT_TYPE);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try {
            log.info("CreateProjectSceneService.intentRequestAction pre sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));

            //缓存场景
            cacheSceneCode(sseEventParam);

            //缓存组合数据
            cacheCombinationMsg(sseEventParam);

            //发送指定回答的事件消息
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(), SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType(), null, sceneActionMessage(sseEventParam));
            sendEventData(sseEventParam, eventData);

            //流程开始
            flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);

            //调用创建项目
            BusinessCreateProjectDto businessCreateProjectDto = new BusinessCreateProjectDto();
            // The scene data must be a BaseCommand; any other type throws ClassCastException,
            // which the catch below handles.
            businessCreateProjectDto.setTemplateCommand((BaseCommand) sseEventParam.getActionScene().getSceneData());
            businessCreateProjectDto.setQuestion(sseEventParam.getQuestion());
            // The requesting user's token and tenant id go with the call; a null result is treated
            // as a failure below.
            JSONObject result = asaHelper.createProject(businessCreateProjectDto, sseEventParam.getUser().getToken(), sseEventParam.getUser().getTenantId());
            String msg = null;
            // There are three outcomes: projectId in data gives the processing text and flowEnd
            // without a flag; a msg entry is relayed with flowEnd(false); a null result or missing
            // data gives the fixed error text with flowEnd(false).
            if (Objects.nonNull(result) && Objects.nonNull(result.get("data"))) {
                JSONObject data = result.getJSONObject("data");
                if (data.containsKey("projectId")) {
                    // isCn chooses the simplified-script text; any other language gets the
                    // traditional-script one.
                    msg = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "娜娜正在处理中，请稍等!" : "娜娜正在處理中，請稍等!";
                    flowMap.get(sseEventParam.getActionScene().getType()).flowEnd(sseEventParam);
                } else if (data.containsKey("msg")) {
                    msg = data.getString("msg");
                    flowMap.get(sseEventParam.getActionScene().getType()).flowEnd(sseEventParam, false);
                }
            } else {
                msg = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "项目创建发生异常!" : "項目創建發生異常!";
                flowMap.get(sseEventParam.getActionScene().getType()).flowEnd(sseEventParam, false);
            }
            EventData actionData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), msg);

            // The outcome text is sent as an ANSWER delta, then CHAT_COMPLETED ends the answer.
            sendEventData(sseEventParam, actionData);
            //结束
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
            sendEventData(sseEventParam, completed);
        } catch (Exception ex) {
            // An exception is only logged here; stop in finally still runs.
            log.error("TextReplySceneService.dispatchIntentRequest is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        } finally {
            stop(sseEventParam, true);
        }
    }

}
