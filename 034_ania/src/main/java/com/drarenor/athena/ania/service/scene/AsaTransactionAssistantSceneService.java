/*
 * Handles the transaction scene (type 3) for one streamed request. It caches scene data, sends the
 * scene_action message, and starts the flow registered for the action scene's type. It then asks
 * the project helper to create a project from the first action scene and the question, and streams
 * a result text followed by a chat-completed event. stop(sseEventParam, true) runs in finally
 * whatever happened.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.BusinessCreateProjectDto;
import com.drarenor.athena.ania.dto.chatgpt.command.TemplateCommand;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.util.BaseUseUtils;

import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 交易技能场景调度
 */
@Component
public class AsaTransactionAssistantSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(AsaTransactionAssistantSceneService.class);

    @Resource
    private KmHelper kmHelper;

    /**
     * Registers this strategy under SCENE_TRANSACTION_TYPE, the value getAssistantSceneType
     * returns.
     */
    public AsaTransactionAssistantSceneService() {
        super(SCENE_TRANSACTION_TYPE);
    }
    @Autowired
    protected AssistantSceneDao assistantSceneDao;
    
    @Autowired
    private AsaHelper asaHelper;

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try {
            log.info("AsaTransactionSceneService.intentRequestAction pre sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));

            //缓存场景
            cacheSceneCode(sseEventParam);

            //缓存组合数据
            cacheCombinationMsg(sseEventParam);

            //发送指定回答的事件消息
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(),
                    SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType(),
                    null,
                    sceneActionMessage(sseEventParam));
            // The client gets the scene_action JSON before any flow or project work begins.
            sendEventData(sseEventParam, eventData);

            //流程开始
            flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);
            
            //调用创建项目
            BusinessCreateProjectDto businessCreateProjectDto = new BusinessCreateProjectDto();
            // Only the first action scene goes into the command; an empty list throws here and
            // lands in the catch.
            TemplateCommand templateCommand = new TemplateCommand();
            templateCommand.setAssistantScene(sseEventParam.getActionScene().getActionScenes().get(0));
            businessCreateProjectDto.setTemplateCommand(templateCommand);
            businessCreateProjectDto.setQuestion(sseEventParam.getQuestion());
            // The requesting user's token and tenant id are forwarded with the call.
            JSONObject result = asaHelper.createProject(businessCreateProjectDto, sseEventParam.getUser().getToken(), sseEventParam.getUser().getTenantId());
            String msg = null;
            // There are three outcomes: data with projectId gives the processing text and flowEnd
            // without a flag; data with msg relays that text with flowEnd(false); a null result or
            // missing data gives a fixed error text with flowEnd(false).
            if (Objects.nonNull(result) && Objects.nonNull(result.get("data"))) {
                JSONObject data = result.getJSONObject("data");
                if (data.containsKey("projectId")) {
                    // isCn picks the simplified-script text; any other language gets the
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
            EventData actionData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                    SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                    msg);

            // The chosen text goes out as an ANSWER delta, followed by CHAT_COMPLETED to close the
            // answer.
            sendEventData(sseEventParam, actionData);
            //结束
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
            sendEventData(sseEventParam, completed);
        } catch (Exception ex) {
            // Any exception from the steps above, including a missing flow for the scene type,
            // ends the flow with false through FlowContent before logging.
            FlowContent.flowEnd(flowMap, sseEventParam, false);
            log.error("AsaTransactionSceneService.dispatchIntentRequest is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        } finally {
            // Runs on every path, whether the steps succeed or throw.
            stop(sseEventParam, true);
        }
    }

}
