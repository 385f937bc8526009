/*
 * Answers a question from a knowledge base by streaming the reply over server-sent events.
 * intentRequestAction starts the flow for the scene type and tells the front end the scene action
 * is complete. It then sends the question either to the public or to the private knowledge
 * service. Both request methods build a JSON body with the question, the message id and the
 * conversation history from addHistoryParam. They cache the scene code and hand a listener to
 * EventStreamClient. If anything fails before the stream starts, the flow is ended as failed and
 * errorStop is called.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.client.sse.PrivateKnowledgeEventSourceListener;
import com.drarenor.athena.ania.knowledge.client.sse.PublicKnowledgeEventSourceListener;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.HistoryItem;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KnowledgeSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(KnowledgeSceneService.class);

    @Value("${chatFile.digi-kai-api-key}")
    private String digiKaiChatApiKey;

    @Resource
    private TokenVerifyService tokenVerifyService;

    @Resource
    private KnowledgeAccountConfig knowledgeAccountConfig;

    public KnowledgeSceneService() {
        super(SCENE_KNOWLEDGE_TYPE);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try{
            // The flow registered for this scene type is started first; a type with no entry in
            // flowMap throws here and takes the catch path.
            flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);
            //告知前端应用查询完毕
            SseEventlEnum.SseEventDataTypeEnum verbose = SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(),
                    verbose.getType(),null,sceneActionMessage(sseEventParam));
            sendEventData(sseEventParam,eventData);
            // Assistants of the KNOWLEAGE sub type decide by their own knowledgeType, and all
            // others decide by the "type" of the first action scene's knowledge base. Any value
            // other than exactly "private", including null, goes to the public service.
            if (AssistantSubTypeEnum.KNOWLEAGE.getType().equals(sseEventParam.getAssistant().getAssistantSubType())) {
                if (!"private".equals(sseEventParam.getAssistant().getKnowledgeType())) {
                    publicKnowledgeRequest(sseEventParam);
                }else{
                    privateKnowledgeRequest(sseEventParam);
                }
            }else {
                // Assumes at least one action scene; an empty list throws and ends the flow as
                // failed.
                AssistantScene assistantScene = sseEventParam.getActionScene().getActionScenes().get(0);
                if (!"private".equals(MapUtils.getString(assistantScene.getKnowledgeBase(), "type"))) {
                    publicKnowledgeRequest(sseEventParam);
                }else{
                    privateKnowledgeRequest(sseEventParam);
                }
            }
        }catch (Exception ex){
            // Marks the flow as ended unsuccessfully before errorStop, so a failure after
            // flowStart does not leave the flow open.
            FlowContent.flowEnd(flowMap, sseEventParam, false);
            log.error("KnowledgeSceneService.intentRequestAction is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),ex);
            errorStop(sseEventParam,null);
        }
    }



    /**
     * Builds the public request, resolves a tenant token and URL, and starts the stream with a
     * public listener. No API key is sent, only the tenant token.
     */
    private void publicKnowledgeRequest(SseEventParams sseEventParam) {
        JSONObject param = new JSONObject();
        param.put("question", sseEventParam.getQuestion().getMessage().getText());
        param.put("messageId", sseEventParam.getId());
        param.put("knowledgeType", "public");
        AssistantScene assistantScene = sseEventParam.getActionScene().getActionScenes().get(0);
        // The assistant code and showFile flag are added only when the switch is on and this
        // assistant's code is in the configured list.
        if(knowledgeAccountConfig.isReferencedAttachmentSwitch()
               && knowledgeAccountConfig.getReferencedAttachmentAssistants().contains(sseEventParam.getAssistant().getAssistantCode()) ){
                param.put("assitantCode", sseEventParam.getAssistant().getAssistantCode());
                param.put("showFile", true);
        }
        // A missing historyNum gives null, which addHistoryParam treats as "no history".
        Integer historyNum = MapUtils.getInteger(assistantScene.getKnowledgeBase(), "historyNum");
        addHistoryParam(sseEventParam, historyNum, param);
        JSONObject identity = assistantScene.getPublicIdentity();
        // The tenant comes from the scene's public identity, not from the requesting user.
        String tenantId = identity.getString("tenantId");
        // The Redis key is the tenant id itself. On a miss or blank value a virtual token is
        // fetched and cached for one day, so later requests for that tenant reuse it.
        String token = redisTemplate.opsForValue().get(tenantId);
        if(StringUtils.isBlank(token)){
            token = tokenVerifyService.queryApiVirtualToken(tenantId);
            redisTemplate.opsForValue().set(tenantId,token,1L,TimeUnit.DAYS);
        }
        String kbAssistantCode = assistantScene.getKnowledgeBase().getString("assistantCode");
        String requestUrl ;
        //对话知识库
        if ("daa4e1b1bdfdab04".equals(kbAssistantCode)) {
            requestUrl = envProperties.getUtasUri() + "/api/ai/ddbs/" + kbAssistantCode;
        }else{
            requestUrl = envProperties.getKnowledgeUri() + kbAssistantCode;
        }

        // The scene code is cached before the stream starts.
        cacheSceneCode(sseEventParam);

        log.info("publicKnowledgeRequest sseEventParam:{}，param:{}", BaseUseUtils.toJsonString(sseEventParam),BaseUseUtils.toJsonString(param));
        PublicKnowledgeEventSourceListener sseListener = new PublicKnowledgeEventSourceListener(knowledgeAccountConfig,sseEventParam,sseEventDataService, flowMap);
        // The return value of getCallId is not used.
        sseListener.getCallId();
        EventStreamClient.executeSSE(requestUrl,
                null,
                token,
                sseListener, param, sseEventParam.getLanguage(),getExecuteFunctions(sseEventParam.getUser().getTenantId()));
    }



    /**
     * Builds the private request with stream set to true and calls the fixed chatfile path on the
     * QA URI. It authenticates with the requesting user's token plus the configured API key.
     */
    private void privateKnowledgeRequest(SseEventParams sseEventParam) {
        JSONObject param = new JSONObject();
        param.put("question", sseEventParam.getQuestion().getMessage().getText());
        param.put("messageId", sseEventParam.getId());
        param.put("knowledgeType", "private");
        param.put("stream", true);
        List<AssistantScene> actionScenes = sseEventParam.getActionScene().getActionScenes();
        // Without any action scene there is no knowledge-base config, so history lookup is enabled
        // with a fixed value of 3. Any positive value only turns the lookup on.
        if(CollectionUtils.isNotEmpty(actionScenes)){
            AssistantScene assistantScene = actionScenes.get(0);
            Integer historyNum = MapUtils.getInteger(assistantScene.getKnowledgeBase(), "historyNum");
            addHistoryParam(sseEventParam, historyNum, param);
        }else {
            addHistoryParam(sseEventParam, 3, param);
        }
        // The language label is simplified Chinese when isCn holds and traditional Chinese for
        // every other language.
        param.put("language", LocalsEnum.isCn(sseEventParam.getLanguage()) ? "简体中文" : "繁體中文");
        param.put("rootDirectory", 3);
        String token = sseEventParam.getUser().getToken();
        String requestUrl = envProperties.getQaUri() + "/restful/standard/kcf/isv/api/v2/qa/chatfile";

        cacheSceneCode(sseEventParam);
        log.info("privateKnowledgeRequest sseEventParam:{}，param:{}", BaseUseUtils.toJsonString(sseEventParam),BaseUseUtils.toJsonString(param));
        // Unlike the public listener, this one is not given the knowledge account config.
        PrivateKnowledgeEventSourceListener sseListener = new PrivateKnowledgeEventSourceListener(sseEventParam, sseEventDataService, flowMap);
        EventStreamClient.executeSSE(requestUrl,
                digiKaiChatApiKey,
                token,
                sseListener, param, sseEventParam.getLanguage(),getExecuteFunctions(sseEventParam.getUser().getTenantId()));

    }

    /**
     * Fills historyList and historyFlag on param. The lookup runs only when historyNum is
     * positive, and then the question's position and 10 are passed to queryMessage. historyNum
     * does not cap how many items are kept. For example, historyNum 0 or null skips the query and
     * gives historyFlag false with an empty list.
     */
    private void addHistoryParam(SseEventParams sseEventParam, Integer historyNum, JSONObject param) {
        //参数中增加询问记录
        List<HistoryItem> historyList = new ArrayList<>();
        // Any failure, including a null result from queryMessage, is logged and swallowed. The
        // request still goes out with whatever history was collected.
        try {
            if (historyNum != null && historyNum > 0) {
                ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
                List<ConversationMessage> imMessageLogList = hisConversationMessageService.queryMessage(
                        questionMessage.getUserId()
                        , questionMessage.getTenantId()
                        , questionMessage.getConversationId()
                        , questionMessage.getSectionId()
                        , questionMessage.getIndex(), 10);
                for (ConversationMessage message : imMessageLogList) {
                    //ai回答   message.getContent()为空 判定为系统消息
                    if (message.getUserType() == 2 && CollectionUtils.isNotEmpty(message.getContent())) {
                        //获取用户问题
                        String msgText = message.getMsgBody().getString("text");
                        //ai回答
                        String text = "";
                        // Only the first content entry whose type equals "text", ignoring case, is
                        // used as the answer. Messages with no such entry add no item.
                        List<Map> textMap = message.getContent().stream().filter(item -> "text".equalsIgnoreCase(MapUtils.getString(item, "type")))
                                .collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(textMap)) {
                            //ai回答
                            text = MapUtils.getString(textMap.get(0), "text");
                            HistoryItem historyItem = new HistoryItem();
                            historyItem.setQuestion(msgText);
                            historyItem.setAnswer(text);
                            historyList.add(historyItem);
                        }
                    }
                }
            }
        }catch (Exception ex){
            log.error("KnowledgeSceneService.addHistoryParam is error",ex);
        }
        // historyFlag is true exactly when at least one question/answer pair was collected.
        param.put("historyFlag", CollectionUtils.isNotEmpty(historyList));
        param.put("historyList", historyList);
    }

}
