/*
 * Handles a reply that quotes an earlier assistant message. It finds the quoted message and checks
 * that it came from a text-collection step or a custom-source assistant whose work card still
 * awaits input. If so, it submits the reply to that card through AsaHelper. intentRequestAction
 * opens the flow, calls desSpecifyReplyMsg and ends the flow as success or failure. It then
 * streams an answer text, a verbose completion and a chat-completed event, caching the scene code
 * and combined message in between, and stop runs in finally whatever happens.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.HisConversationMessageDto;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.WorkitemInfoData;
import com.drarenor.athena.ania.mongo.repository.WorkitemInfoDao;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 指定回复消息类型
 */
@Component
public class SpecifyReplySceneService extends AssistantSceneStrategy {

    private static final Logger log = LoggerFactory.getLogger(SpecifyReplySceneService.class);

    @Autowired
    private WorkitemInfoDao workitemInfoDao;

    @Autowired
    private AsaHelper asaHelper;

    public SpecifyReplySceneService() {
        super(SCENE_SPECIFY_REPLY_TYPE);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        //存在指定回复
        try {
            log.info("SpecifyReplySceneService.intentRequestAction pre sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
            flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);
            String ext = sseEventParam.getQuestion().getMessage().getExt();
            // A malformed ext throws here, and a null one leaves extJson null so the next line
            // throws; the catch only logs, so no reply events are sent, flowEnd is skipped and
            // only the finally stop runs.
            JSONObject extJson = JSONObject.parseObject(ext);
            boolean result = desSpecifyReplyMsg(sseEventParam, extJson.getString("referenced_message_id"));
            String msg = null;
            // result is false for any rejection in desSpecifyReplyMsg, such as a missing quoted
            // message or a blank workitemId, and each such case gets the same card-closed text and
            // a flowEnd with false.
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
        }catch (Exception ex){
            log.error("SpecifyReplySceneService.dispatchIntentRequest is error sseEventParam:{},assistantScene:{}",BaseUseUtils.toJsonString(sseEventParam),ex);
        }finally {
            // Runs after success, failure or an exception, so the stream always stops.
            stop(sseEventParam, true);
        }
    }

    /**
     * Returns true only if AsaHelper accepts the submission; each failed check returns false
     * without submitting anything.
     */
    protected boolean desSpecifyReplyMsg(SseEventParams sseEventParam, String referencedMessageId){
        //判断被回复消息是否为多轮回合收数类型，若是多轮回合的话，则引用内容需要放在对应的属性域名值中；
        List<HisConversationMessageDto> imMessageLogList = hisConversationMessageService.queryMessagesByIds(Collections.singletonList(referencedMessageId), sseEventParam.getUser());
        if(CollectionUtils.isEmpty(imMessageLogList)){
            return false;
        }
        HisConversationMessageDto responseDTO = imMessageLogList.get(0);
        JSONObject executeContext = responseDTO.getMsgBody().getJSONObject("executeContext");
        if(Objects.isNull(executeContext)){
            return false;
        }
        boolean sourceCustom = sseEventParam.getAssistant().getSourceCustom();
        // Custom-source assistants skip the ability check; otherwise abilityCode must be
        // textCollect, e.g. abilityCode approve falls through to the final return false.
        if(sourceCustom || (executeContext.containsKey("abilityCode") && "textCollect".equals(executeContext.getString("abilityCode")))){
            String text = sseEventParam.getQuestion().getMessage().getText();
            String workItemId = executeContext.getString("workitemId");
            if(StringUtils.isBlank(workItemId)){
                return false;
            }
            WorkitemInfoData collectWorkCard = workitemInfoDao.findByUserIdAndWorkitemId(sseEventParam.getUser().getUserId(), workItemId);
            // Submits only when the card exists, still needs submission and belongs to the
            // assistant handling this request; otherwise the case is logged and false is returned.
            if(Objects.nonNull(collectWorkCard) && collectWorkCard.needSubmit()
                    && Objects.equals(collectWorkCard.getAssistantCode(), sseEventParam.getAssistant().getAssistantCode())){
                JSONObject submitDto = new JSONObject();
                // Custom sources send the raw reply text; the standard path converts it with the
                // card's layout schema and the language, and also forwards both ids of the quoted
                // message.
                if (sourceCustom) {
                    submitDto.put("value",text);
                    submitDto.put("executeContext",executeContext);
                    submitDto.put("messageType",responseDTO.getMsgBody().get("messageType"));
                }else {
                    // Without a _layout in the BPM data the reply cannot be converted, so nothing
                    // is submitted.
                    JSONObject layout = collectWorkCard.getBpmData().getJSONObject("_layout");
                    if(Objects.isNull(layout)){
                        return false;
                    }
                    String schema = layout.getString("schema");
                    submitDto.put("value", Utils.getReferencedValue(schema, text, sseEventParam.getLanguage()));
                    submitDto.put("executeContext", executeContext);
                    submitDto.put("msgIdServer", responseDTO.getMsgidServer());
                    submitDto.put("msgIdClient", responseDTO.getMsgidClient());
                    submitDto.put("messageType", responseDTO.getMsgBody().get("messageType"));
                }
                return asaHelper.submit(submitDto, sseEventParam.getUser().getToken());
            }else {
                log.info("bNa#desSpecifyReplyMsg workItemId is not needSubmit message:{}", sseEventParam.getQuestion().getMessage().getExt());
            }
        }
        return false;
    }
}
