/*
 * Handles one assistant question that arrives over a server-sent-event connection. It logs the
 * start, applies any scene the user picked, lets the subclass add its own step, and then hands the
 * request to the scene strategy whose type matches the request's action scene. Each step passes
 * its result on by setting the ActionScene on the shared SseEventParams. SseEmitterUtils.isActive
 * is checked again between steps so that work stops once the connection for that id is gone.
 * Subclasses can call replySceneHandle to pick a quoted-reply scene or a text-collection reply
 * before dispatch.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.dto.HisConversationMessageDto;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.WorkitemInfoData;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.mongo.repository.WorkitemInfoDao;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.service.scene.AssistantSceneStrategy;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.LmcClientUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.athena.ania.util.Utils;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基础场景请求
 */
public abstract class AssistantStrategy {

    private static final Logger log = LoggerFactory.getLogger(AssistantStrategy.class);

    @Autowired
    protected AssistantSceneDao assistantSceneDao;

    @Autowired
    protected SseEventDataService sseEventDataService;

    @Autowired
    protected AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    @Resource
    private WorkitemInfoDao workitemInfoDao;

    @Autowired
    private AsaHelper asaHelper;

    @Resource
    protected HisConversationMessageService hisConversationMessageService;

    /**
     * 智能助理化模版
     */
    private static final Map<Integer, AssistantSceneStrategy> ASSISTANT_TEMPLATE = new HashMap<>();

    /**
     * Fills the static ASSISTANT_TEMPLATE map with every injected AssistantSceneStrategy bean,
     * keyed by getAssistantSceneType. Because it uses HashMap.put, a later bean with the same type
     * replaces an earlier one. The map is static, so every subclass instance shares the same
     * entries.
     */
    @Autowired
    public void setAssistantSceneDao(List<AssistantSceneStrategy> assistantSceneStrategyList) {
        assistantSceneStrategyList.forEach(sceneStrategy -> {
            AssistantSceneStrategy strategy = ASSISTANT_TEMPLATE.put(sceneStrategy.getAssistantSceneType(), sceneStrategy);
        });
    }


    /**
     * Maps each injected SseFlow by its flow event type, filled in setFlowMap. Like
     * ASSISTANT_TEMPLATE, a duplicate key keeps only the last flow given.
     */
    protected Map<Integer, SseFlow> flowMap = new HashMap<>();

    @Autowired
    public void setFlowMap(List<SseFlow> sseFlows) {
        sseFlows.forEach(flow -> {
            SseFlow flow1 = flowMap.put(flow.getFlowType().getFlowEventType(), flow);
        });
    }

    /**
     * The order matters: the start is logged and any user-selected scene is applied first, and
     * only then does the subclass extend and dispatch. If the emitter closed during the first
     * step, neither later step runs.
     */
    public void execute(SseEventParams sseEventParam){
        this.beforeSceneAgg(sseEventParam);
        if (SseEmitterUtils.isActive(sseEventParam.getId())){
            this.beforeSceneExtend(sseEventParam);
            this.dispatchIntentRequest(sseEventParam);
        }
    }

    /**
     * 获取助理子类型
     */
    public abstract Integer getAssistantSubType();

    /**
     * 前扩展
     */
    public abstract void beforeSceneExtend(SseEventParams sseEventParam);

    /**
     * Builds the "Assistant Question Start" event with event type 1 and status 0. It uses the
     * request id as the event id and the trace id as the source, and stores the assistant code and
     * the whole question as content.
     */
    public void beforeSceneAgg(SseEventParams sseEventParam) {
        Map<String, Object> content = new HashMap<>();
        content.put("assistantCode", sseEventParam.getQuestion().getAssistantCode());
        content.put("question", sseEventParam.getQuestion());
        SaveEventLog eventLog=AniaEventLogBuilder.anAniaEventLog()
                .withEventId(sseEventParam.getId())
                .withEventName("Assistant Question Start")
                .withEventSource(sseEventParam.getTraceId())
                .withEventType(1)
                .withRequestUrl(null)
                .withStatus(0)
                .withTenantId(sseEventParam.getUser().getTenantId())
                .withTenantName(sseEventParam.getUser().getTenantName())
                .withUserId(sseEventParam.getUser().getUserId())
                .withUserName(sseEventParam.getUser().getUserName())
                .withRequestParam(sseEventParam.getQuestion().getMessage().getText())
                .withContent(content)
                .build();
        // The event is sent with the user's token before scene selection runs, so it is recorded
        // even if selection fails.
        LmcClientUtils.saveEventLog(eventLog, sseEventParam.getUser().getToken());
        // This may set an ActionScene on the params, which later decides which strategy
        // dispatchIntentRequest picks.
        selectSceneHandle(sseEventParam);
    }

    private void dispatchIntentRequest(SseEventParams sseEventParam) {
        // Checked again because beforeSceneExtend may run for some time after the check in
        // execute.
        if (!SseEmitterUtils.isActive(sseEventParam.getId())) {
            return;
        }
        //获取对应策略实现方法 找到具体执行器
        AssistantSceneStrategy assistantSceneStrategy = null;
        // With no ActionScene the strategy stays null, and the request goes to the answer-done
        // branch below.
        if (Objects.nonNull(sseEventParam.getActionScene())) {
            assistantSceneStrategy = ASSISTANT_TEMPLATE.get(sseEventParam.getActionScene().getType());
        }
        if (Objects.isNull(assistantSceneStrategy)) {
            // When no strategy is registered for the scene type, or no scene was set, answer-done
            // is sent with false, and no intent is run.
            sseEventDataService.sendAnswerDone(sseEventParam, false);
        } else {
            //执行相应的意图
            assistantSceneStrategy.dispatchIntentRequest(sseEventParam);
        }
    }

    /**
     * Reads the scene the user picked from question.selectScene. It records the scene key on the
     * stored knowledge message, then loads matching AssistantScene records for the assistant's
     * code and version into a new ActionScene. Each missing piece ends the method early without
     * changes, and any exception is logged instead of thrown.
     */
    private void selectSceneHandle(SseEventParams sseEventParam) {
        JSONObject selectScene = null;
        try {
            selectScene = sseEventParam.getQuestion().getSelectScene();
            if (MapUtils.isEmpty(selectScene)) {
                return;
            }
            // The knowledge message to update is named by executeContext.contentId. A blank id, or
            // no record with that id, stops the method.
            JSONObject executeContext = selectScene.getJSONObject("executeContext");
            String contentId = MapUtils.getString(executeContext, "contentId");
            if (StringUtils.isBlank(contentId)) {
                return;
            }
            Optional<AsaKnowledgeMessage> knowledgeMessage = asaKnowledgeMessageDao.findById(contentId);
            if (!knowledgeMessage.isPresent()) {
                return;
            }
            JSONObject scene = selectScene.getJSONObject("value");
            if (MapUtils.isEmpty(selectScene)) {
                return;
            }
            // The scene code is value.key. It is saved on the knowledge message before the type is
            // read, so it is kept even when the type is missing.
            String sceneCode = MapUtils.getString(scene, "key");
            if (StringUtils.isBlank(sceneCode)) {
                return;
            }
            AsaKnowledgeMessage asaKnowledgeMessage = knowledgeMessage.get();
            asaKnowledgeMessage.setAssistantSceneCode(sceneCode);
            asaKnowledgeMessageDao.save(asaKnowledgeMessage);
            // The type chooses how scene codes are gathered. A null type leaves the ActionScene
            // unset.
            Integer type = MapUtils.getInteger(scene, "type");
            if (Objects.isNull(type)) {
                return;
            }
            Assistant assistant = sseEventParam.getAssistant();
            List<AssistantScene> dataSceneList = new ArrayList<>();
            // For the transaction type, the key is a list of codes joined by "_". For example
            // "A_B" looks up scene "A" and scene "B". Each one is kept only when its stored type
            // equals the requested type.
            if (Objects.equals(AssistantSceneStrategy.SCENE_TRANSACTION_TYPE, type)) {
                String[] sceneCodeList = sceneCode.split("_");
                for (String code : sceneCodeList) {
                    AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(assistant.getAssistantCode(), code, assistant.getVersion());
                    if (Objects.equals(assistantScene.getType(), type)) {
                        dataSceneList.add(assistantScene);
                    }
                }
            } else if (Objects.equals(AssistantSceneStrategy.SCENE_DATA_TYPE, type)) {
                // For the data type, the codes come from the key of each element in value.child,
                // and the same type match is applied.
                JSONArray childArray = scene.getJSONArray("child");
                for (int i = 0; i < childArray.size(); i++) {
                    JSONObject child = childArray.getJSONObject(i);
                    String dataSceneKey = child.getString("key");
                    AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(assistant.getAssistantCode(), dataSceneKey, assistant.getVersion());
                    if (Objects.equals(assistantScene.getType(), type)) {
                        dataSceneList.add(assistantScene);
                    }
                }
            } else {
                // For any other type, the key is looked up as a single scene code.
                AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(assistant.getAssistantCode(), sceneCode, assistant.getVersion());
                if (Objects.equals(assistantScene.getType(), type)) {
                    dataSceneList.add(assistantScene);
                }
            }

            // An ActionScene is set only if at least one scene matched. Otherwise any ActionScene
            // already on the params is left as it was.
            if (CollectionUtils.isNotEmpty(dataSceneList)) {
                SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                actionScene.setActionScenes(dataSceneList);
                actionScene.setType(type);
                sseEventParam.setActionScene(actionScene);
            }
        } catch (Exception ex) {
            log.error("selectSceneHandle is error selectScene;{}",BaseUseUtils.toJsonString(selectScene), ex);
        }
    }

    /**
     * Sets an ActionScene for a reply. If the message ext holds referenced_message_id, the
     * specify-reply type is chosen. Otherwise, only when the assistant's sourceCustom is
     * explicitly false (not null), it looks for recent text-collection cards the question could
     * answer.
     */
    protected void replySceneHandle(SseEventParams sseEventParam) {
        //1、引用
        HisAssistantChatDto question = sseEventParam.getQuestion();
        //获取ext字段
        String ext = question.getMessage().getExt();
        // The ext string is parsed as JSON. A null result skips the quoted-message branch.
        JSONObject extJson = JSONObject.parseObject(ext);
        if (Objects.nonNull(extJson) && extJson.containsKey("referenced_message_id")) {
            //1.1引用消息
            SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
            actionScene.setType(AssistantSceneStrategy.SCENE_SPECIFY_REPLY_TYPE);
            sseEventParam.setActionScene(actionScene);
        } else if (BooleanUtils.isFalse(sseEventParam.getAssistant().getSourceCustom())) {
            // The text-reply scene is set only when textCollect returns true. textCollect also
            // sets the ActionScene itself, with its data, before this sets it again without data.
            List<ImMessageLog> imMessageLogList = this.tryReply(sseEventParam);
            if (CollectionUtils.isNotEmpty(imMessageLogList)) {
                //2、尝试回复
                boolean textCollectResult = this.textCollect(sseEventParam, imMessageLogList);
                if (textCollectResult) {
                    SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                    actionScene.setType(AssistantSceneStrategy.SCENE_TEXT_REPLY_TYPE);
                    sseEventParam.setActionScene(actionScene);
                }
            }
        }
    }

    /**
     * 回复人力采编
     * 判断最近的十条是否有文字采集
     */
    public List<ImMessageLog> tryReply(SseEventParams sseEventParam) {
        // Asks for up to 10 messages in the question's conversation and section, passing the
        // question's index, then converts them to ImMessageLog form.
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        List<ConversationMessage> conversationMessages = hisConversationMessageService.queryMessage(
                questionMessage.getUserId(),
                questionMessage.getTenantId(),
                questionMessage.getConversationId(),
                questionMessage.getSectionId(),
                questionMessage.getIndex(),
                10
        );
        List<HisConversationMessageDto> imMessageLogList = hisConversationMessageService.convertImMessageLog(conversationMessages);
        List<ImMessageLog> latestMessages = new ArrayList<>();
        // Walks the converted list in the order returned and keeps only messages whose
        // executeContext.abilityCode is "textCollect".
        for (int i = 0; i < imMessageLogList.size() ; i++) {
            ImMessageLog imMessageLog = imMessageLogList.get(i);
            JSONObject msgExt = imMessageLog.getMsgExt();
            // Scanning stops at the first message whose ext messageType is "301". Nothing after it
            // in the list is examined.
            if ("301".equals(msgExt.getString("messageType"))) {
                break;
            }
            // Messages with no executeContext are skipped without being counted as a stop.
            JSONObject executeContext = imMessageLog.getMsgBody().getJSONObject("executeContext");
            if (Objects.nonNull(executeContext)) {
                if (executeContext.containsKey("abilityCode")) {
                    if ("textCollect".equals(executeContext.getString("abilityCode"))) {
                        latestMessages.add(imMessageLog);
                    }
                }
            }
        }
        return latestMessages;
    }



    /**
     * 文字归集
     */
    public boolean textCollect(SseEventParams sseEventParam, List<ImMessageLog> imMessageLogList) {
        // Any exception in the lookups, the remote call or building the payload is logged, and the
        // method returns false.
        try {
            List<String> workitemIds = new ArrayList<>();
            Map<String, ImMessageLog> imMessageLogMap = new HashMap<>();
            Map<String, WorkitemInfoData> collectWorkCardMap = new HashMap<>();
            for (ImMessageLog imMessageLog : imMessageLogList) {
                JSONObject executeContext =  imMessageLog.getMsgBody().getJSONObject("executeContext");
                // Each message's executeContext.workitemId is looked up for the current user. Only
                // cards that exist and report needSubmit are candidates.
                WorkitemInfoData collectWorkCard = workitemInfoDao.findByUserIdAndWorkitemId(sseEventParam.getUser().getUserId(), executeContext.getString("workitemId"));
                if (Objects.nonNull(collectWorkCard) && collectWorkCard.needSubmit()) {
                    // Candidates are deduplicated by workitem id. The first message seen for an id
                    // is the one kept in imMessageLogMap, so later messages for the same card are
                    // ignored.
                    if (!workitemIds.contains(collectWorkCard.getWorkitemId())) {
                        workitemIds.add(collectWorkCard.getWorkitemId());
                        imMessageLogMap.put(collectWorkCard.getWorkitemId(), imMessageLog);
                        collectWorkCardMap.put(collectWorkCard.getWorkitemId(), collectWorkCard);
                    }
                }
            }

            // Stops before the remote text-collection call if the connection closed during the
            // database lookups.
            if(!SseEmitterUtils.isActive(sseEventParam.getId())){
                return false;
            }

            if (CollectionUtils.isNotEmpty(workitemIds)) {
                // Sends the candidate ids and the question text with the user's token. The helper
                // returns the id of the workitem the text applies to, and a blank result means no
                // match.
                String replyWorkitemId = asaHelper.textCollect(workitemIds, sseEventParam.getQuestion().getMessage().getText(), sseEventParam.getUser().getToken());
                if (StringUtils.isNotBlank(replyWorkitemId)) {
                    // The returned id is used as a key into both maps, so it is expected to be one
                    // of the ids that were sent.
                    ImMessageLog imMessageLog = imMessageLogMap.get(replyWorkitemId);
                    JSONObject executeContext =  imMessageLog.getMsgBody().getJSONObject("executeContext");
                    WorkitemInfoData collectWorkCard = collectWorkCardMap.get(replyWorkitemId);
                    // The schema comes from the card's bpmData._layout. The value to submit is
                    // derived from that schema, the question text and the request language.
                    JSONObject layout = collectWorkCard.getBpmData().getJSONObject("_layout");
                    String schema = layout.getString("schema");
                    JSONObject submitDto = new JSONObject();
                    // The payload carries the original message's executeContext, its server and
                    // client message ids, and its body messageType, so the reply can be tied to
                    // that card message.
                    submitDto.put("value", Utils.getReferencedValue(schema, sseEventParam.getQuestion().getMessage().getText(),sseEventParam.getLanguage()));
                    submitDto.put("executeContext", executeContext);
                    submitDto.put("msgIdServer", imMessageLog.getMsgidServer());
                    submitDto.put("msgIdClient", imMessageLog.getMsgidClient());
                    submitDto.put("messageType", imMessageLog.getMsgBody().get("messageType"));
                    // Checked once more after building the payload, so no ActionScene is set for a
                    // connection that has closed.
                    if(!SseEmitterUtils.isActive(sseEventParam.getId())){
                        return false;
                    }
                    SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                    actionScene.setSceneData(submitDto);
                    actionScene.setType(AssistantSceneStrategy.SCENE_TEXT_REPLY_TYPE);
                    sseEventParam.setActionScene(actionScene);
                    // True tells replySceneHandle that a text reply scene, with this payload as
                    // sceneData, is now on the params.
                    return true;
                }
            }
        } catch (Exception ex) {
            log.error("textCollect is error", ex);
        }
        return false;
    }
}
