/*
 * Resolves which assistant scene should answer a user's streamed (SSE) question, and separately
 * pushes a scene-selection message when a question matched several scenes. The pre-scene hook
 * calls interpretCommand, which brackets its work with the intent-understanding flow start and
 * end. It tries, in order: a scene already set by the caller, reply-scene handling, optional
 * multi-turn rewriting of the question through a GPT call, and remote intent inference. Intents
 * are then mapped to permitted scenes, and a default or fallback scene is used if none is chosen.
 * All steps share one SseEventParams object and stop early once its action scene is set, so their
 * order decides which step wins.
 */
package com.drarenor.athena.ania.knowledge.server.assistant;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.common.enums.RhModelEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.dto.CustomMapMsg;
import com.drarenor.athena.ania.dto.CustomMsg;
import com.drarenor.athena.ania.dto.chatgpt.ChatGptRequest;
import com.drarenor.athena.ania.eventbus.agile.event.MultipleIntentionsEvent;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.helper.ChatGptHelper;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.helper.MessageHelper;
import com.drarenor.athena.ania.helper.RhHelper;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.AssistantStrategy;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AiProject;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneMgDao;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.JsonUtil;
import com.drarenor.athena.ania.util.LmcClientUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * <p>AI对话助理</p>
 *
 **/
@Component
public class DialogAssistantComponent extends AssistantStrategy {

    private static final Logger log = LoggerFactory.getLogger(DialogAssistantComponent.class);

    public static final String QUESTION_MULTIPLE_INTENT_KEY = "ANIA_QUESTION_MULTIPLE_";

    /**
     * Defaults to false when the property is absent; while false, multiDialogue returns at once,
     * no GPT rewriting happens and combinationMsg keeps its prior value.
     */
    @Value("${multiDialogueFlag:false}")
    private Boolean multiDialogueFlag;

    /**
     * Used here only by buildDefaultScene, which runs a Mongo query for the assistant's default
     * knowledge-base scene.
     */
    @Resource
    private AssistantSceneMgDao assistantSceneMgDao;

    /**
     * Sends the synchronous intent inference request in intentRecognition.
     */
    @Resource
    private RhHelper rhHelper;
    /**
     * Supplies the tenant version that selects which scene version multipleIntentions looks up.
     */
    @Resource
    private KmHelper kmHelper;

    @Autowired
    private ChatGptHelper chatGptHelper;

    @Resource
    protected RedisTemplate<String, String> redisTemplate;

    /**
     * Resolves the user's language, which picks localized scene names and the message title in
     * multipleIntentions.
     */
    @Resource
    private IamHelper iamHelper;

    @Resource
    private MessageHelper messageHelper;

    /**
     * Returns the current user's app codes, which gate every scene permission check in buildScene
     * and buildDefaultScene.
     */
    @Resource
    private CacHelper cacHelper;

    /**
     * Turns a message code plus language into the localized title of the multiple-intentions
     * message.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Delegates entirely to interpretCommand, so scene resolution runs as this strategy's
     * pre-scene extension step.
     */
    @Override
    public void beforeSceneExtend(SseEventParams sseEventParam) {
        interpretCommand(sseEventParam);
    }

    /**
     * 领域归类问题归类
     *
     * @param sseEventParam
     */
    public void interpretCommand(SseEventParams sseEventParam) {
        // The try/finally makes flowEnd run on every early return and on any exception, so it
        // always pairs with the flowStart call below.
        try {
            // 开启领域归类流程
            flowMap.get(SseFlowToolTypeEnum.INTENT_UNDERSTANDING.getFlowEventType()).flowStart(sseEventParam);

            // 如果已经指定场景信息，则跳过后面流程
            if (!Objects.isNull(sseEventParam.getActionScene())) {
                // A caller-chosen scene takes priority; reply handling, rewriting and intent
                // recognition are all skipped.
                return;
            }
            // 判断SeeEmitter是否还在
            if (!SseEmitterUtils.isActive(sseEventParam.getId())) {
                // If the client's emitter is gone, the remaining steps stop here, before any GPT
                // or inference request is made.
                return;
            }
            // 判断是否是回复场景
            replySceneHandle(sseEventParam);
            // 已找到处理的场景，不再进行历史问题场景的查找
            if (!Objects.isNull(sseEventParam.getActionScene())) {
                // A scene found by reply handling also ends resolution, so history rewriting and
                // intent recognition never override it.
                return;
            }
            // Runs before intent recognition because it may set combinationMsg, which
            // intentRecognition prefers over the raw question text.
            multiDialogue(sseEventParam);
            // 智能意图识别
            if (SseEmitterUtils.isActive(sseEventParam.getId())) {
                // Rechecked because rewriting can take time; when the emitter is no longer active,
                // intentRecognition and its default-scene fallback do not run, so the action scene
                // can stay null.
                intentRecognition(sseEventParam);
            }
        } finally {
            // 结束领域归类流程
            flowMap.get(SseFlowToolTypeEnum.INTENT_UNDERSTANDING.getFlowEventType()).flowEnd(sseEventParam);
        }

    }

    /**
     * Loads the knowledge message named by the event, turns the event's underscore-joined scene
     * codes into scenes for that assistant and tenant version, and pushes a custom message that
     * lists them for the user to choose from. Nothing is pushed when the knowledge message is
     * missing or no code resolves to a scene.
     */
    public void multipleIntentions(MultipleIntentionsEvent event) {
        // The event source is cast to a map; only its replyId entry is read, for the execute
        // context.
        Map<String, Object> source = (Map<String, Object>) event.getSource();
        String knowledgeId = event.getKnowledgeId();
        Optional<AsaKnowledgeMessage> knowledgeMessage = asaKnowledgeMessageDao.findById(knowledgeId);
        if (!knowledgeMessage.isPresent()) {
            // An unknown knowledge id is ignored silently rather than raising an error.
            return;
        }
        AsaKnowledgeMessage asaKnowledgeMessage = knowledgeMessage.get();
        String tenantVersion = kmHelper.getTenantVersion(asaKnowledgeMessage.getTenantId());

        String selectScenes = event.getSelectScenes();
        List<AssistantScene> sceneList = new ArrayList<>();
        // Example: "A_B" yields the codes A and B; codes that find no scene are dropped without
        // notice.
        String[] sceneCodeList = selectScenes.split("_");
        for (String code : sceneCodeList) {
            AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(
                    asaKnowledgeMessage.getAssistantCode(),
                    code,
                    tenantVersion
            );
            if (Objects.nonNull(assistantScene)) {
                sceneList.add(assistantScene);
            }
        }
        if (CollectionUtils.isNotEmpty(sceneList)) {
            // application分组
            Map<String, List<AssistantScene>> dataSceneMap = new HashMap<>(sceneCodeList.length);
            List<Map<String, Object>> selectSceneData = new ArrayList<>();
            // The language is resolved once, from the tenant token and user id, and reused for
            // every name and for the title.
            String athenaUserLanguage = iamHelper.getAthenaUserLanguage(iamHelper.getTenantToken(asaKnowledgeMessage.getTenantId()), asaKnowledgeMessage.getUserId());
            for (AssistantScene scene : sceneList) {
                // Type-1 (data) scenes are held back and grouped by application instead of
                // becoming separate entries.
                if (Objects.equals(1, scene.getType())) {
                    JSONObject dataMetric = scene.getDataMetric();
                    String application = dataMetric.getString("application");
                    List<AssistantScene> assistantScenes = dataSceneMap.get(application);
                    if (Objects.isNull(assistantScenes)) {
                        assistantScenes = new ArrayList<>();
                    }
                    assistantScenes.add(scene);
                    // Put back on every pass because a newly created list is not yet in the map.
                    dataSceneMap.put(application, assistantScenes);
                    continue;
                }
                //---------------多语言
                Map<String, Map<String, Object>> lang = scene.getLang();
                // Picks the name for the user's language from the scene's lang "name" map, falling
                // back to the plain scene name when the lang map, its "name" entry or that
                // language key is missing.
                String name = MapUtils.getString(lang == null ? null : lang.get("name"), athenaUserLanguage, scene.getName());

                JSONObject data = new JSONObject().fluentPut("key", scene.getCode())
                        .fluentPut("name", name)
                        .fluentPut("type", scene.getType());
                selectSceneData.add(data);
            }
            // Example: two type-1 scenes with application "app1" named "Sales" and "Stock" become
            // one entry with key "app1", name "Sales_Stock", type 1 and two children.
            if (MapUtils.isNotEmpty(dataSceneMap)) {
                for (Map.Entry<String, List<AssistantScene>> entry : dataSceneMap.entrySet()) {
                    List<String> keys = new ArrayList<>();
                    List<AssistantScene> value = entry.getValue();
                    List<Map<String, Object>> child = new ArrayList<>();
                    StringBuilder nameString = new StringBuilder();
                    for (AssistantScene scene : value) {
                        keys.add(scene.getCode());
                        //---------------多语言
                        Map<String, Map<String, Object>> lang = scene.getLang();
                        String name = MapUtils.getString(lang == null ? null : lang.get("name"), athenaUserLanguage, scene.getName());

                        child.add(new JSONObject().fluentPut("key", scene.getCode())
                                .fluentPut("name", name));
                        // The separator goes only between names, so a single-scene group has no
                        // underscore.
                        if (nameString.length() > 0) {
                            nameString.append("_");
                        }
                        nameString.append(name);
                    }
                    String application = entry.getKey();
                    JSONObject data = new JSONObject().fluentPut("key", application)
                            .fluentPut("name", nameString.toString())
                            .fluentPut("type", 1)
                            .fluentPut("child", child);
                    // Grouped entries come after all the non-data entries, in HashMap iteration
                    // order, so their order among themselves is not fixed.
                    selectSceneData.add(data);
                }
            }
            JSONObject message = new JSONObject();
            // The execute context ties the choice back to the knowledge record, the reply id from
            // the event source, and the original question and its combined form.
            message.put("executeContext",
                    new JSONObject().fluentPut("contentId", knowledgeId)
                            .fluentPut("rtMsgServerId", MapUtils.getString(source, "replyId"))
                            .fluentPut("combinationMsg", asaKnowledgeMessage.getCombinationMsg())
                            .fluentPut("text", asaKnowledgeMessage.getQuestion()));
            message.put("value", new JSONObject().fluentPut("data", selectSceneData));

            message.put("messageType", MessageTypeEnum.MULTIPLE_INTENTIONS.getType());
            message.put("messageBusinessCode", "ania_multiple_intentions");

            message.put("title", messageUtils.getMessageByLangName("600.0272", athenaUserLanguage));

            CustomMsg customMsg = new CustomMapMsg(message, asaKnowledgeMessage.getAssistantCode());
            customMsg.setExt(asaKnowledgeMessage.getExt());
            // msgId comes from the event's ext and the tenant id is stored as routerKey, on top of
            // the knowledge message's own ext.
            customMsg.putExt("msgId", event.getExt().getString("msgId"));
            customMsg.putExt("routerKey", asaKnowledgeMessage.getTenantId());
            customMsg.setAccount(asaKnowledgeMessage.getFrom(), asaKnowledgeMessage.getTo());
            messageHelper.pushCustomMessage(customMsg);
        }
    }

    /**
     * Saves the event data log first, then streams the data to the emitter and records it as the
     * answer; returns false when no emitter is registered or sending throws IOException. Callers
     * in this class ignore the result, so a failed send never stops resolution.
     */
    private boolean sendEventData(SseEventParams sseEventParam, EventData data) {
        try {
            sseEventDataService.saveEventDataLog(sseEventParam, data);
            //发送数据到sseEmitter（流式输出）
            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
            if (!Objects.nonNull(sseEmitter)) {
                return false;
            }
            // Sending comes before setAnswer, so if sending throws, the answer is not recorded.
            SseEmitterUtils.send(sseEmitter, data);
            //保存到SseEventContext（普通输出）
            SseEventContext.setAnswer(sseEventParam.getId(), data);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Asks the inference service for intents, keeps every non-"None" intent scoring at least 0.8
     * (or the top intent if none does), tells the client which intents were found, and maps them
     * to scenes. The finally block always applies the default-scene fallback and writes the event
     * log, even after an exception.
     */
    private void intentRecognition(SseEventParams sseEventParam) {
        log.info("AssistantDialogComponent.intentRecognition.PtxId:{}", MdcUtil.get("PtxId"));
        List<String> matchIntents = new ArrayList<>();
        try {
            // An in-progress event goes out first so the client sees activity before the blocking
            // inference call.
            EventData eventData = new EventData(SseEventlEnum.CHAT_IN_PROGRESS.getEvent(), null);
            sendEventData(sseEventParam, eventData);
            // 意图预测
            Assistant assistant = sseEventParam.getAssistant();
            AiProject aiProject = assistant.getAiProject();
            // With no model tag the deploy mode is "test"; es_mode is true only when the model
            // types include 3.
            String modelTag = StringUtils.isBlank(aiProject.getModelTag()) ? "test" : aiProject.getModelTag();
            boolean esEnable = aiProject.getModelTypes() == null ? false : aiProject.getModelTypes().contains(3);
            String combinationMsg = sseEventParam.getCombinationMsg();
            String text = sseEventParam.getQuestion().getMessage().getText();
            // A non-blank rewritten question from multiDialogue replaces the raw text for
            // inference.
            text = StrUtil.isNotBlank(combinationMsg) ? combinationMsg : text;
            // The same 0.8 threshold is sent to the service as a string and applied again locally
            // to the returned scores.
            JSONObject requestData = new JSONObject()
                    .fluentPut("project_name", aiProject.getProjectCode())
                    .fluentPut("assistant_id", assistant.getAssistantCode())
                    .fluentPut("tenant_id", sseEventParam.getUser().getTenantId())
                    .fluentPut("text", text)
                    .fluentPut("threshold", "0.8")
                    .fluentPut("deploy_mode", modelTag)
                    .fluentPut("es_mode", esEnable)
                    .fluentPut("llm_foundation_model", "ChatGPT");
            //请求智能处理中心
            JSONObject intentResult = rhHelper.syncRequest(sseEventParam.getUser().getToken(), requestData, RhModelEnum.INFERENCE_V1);
            Integer code = intentResult.getInteger("code");
            // Code 0 carries scores under data.candidate_intent; code 1 carries a message; any
            // other code leaves matchIntents empty.
            if (Objects.equals(0, code)) {
                JSONObject data = intentResult.getJSONObject("data");
                JSONObject candidateIntent = data.getJSONObject("candidate_intent");
                JSONObject scores = candidateIntent.getJSONObject("scores");
                Set<String> scoreIntents = scores.keySet();
                for (String scoreIntent : scoreIntents) {
                    if (!"None".equals(scoreIntent)) {
                        // Example: scores {A:0.92, B:0.81, C:0.5, None:0.95} give [A, B] in the
                        // key-set order; "None" is skipped however high it scores.
                        if (Float.compare(scores.getFloatValue(scoreIntent), 0.8f) >= 0) {
                            matchIntents.add(scoreIntent);
                        }
                    }
                }
                if (CollectionUtils.isEmpty(matchIntents)) {
                    // When nothing reaches the threshold the single top intent is used, so a
                    // code-0 reply always leaves at least one entry.
                    matchIntents.add(candidateIntent.getString("top_intent"));
                }
            } else if (Objects.equals(1, code)) {
                // For code 1, candidate_intent is read from the top level of the result, not from
                // under data.
                sseEventParam.setAiMsg(intentResult.getJSONObject("candidate_intent").getString("msg"));
            }
            // The full result is stored whatever the code, for later steps to read.
            sseEventParam.setIntentResult(intentResult);
            // 响应message
            SseEventlEnum.SseEventDataTypeEnum intentRecognition = SseEventlEnum.SseEventDataTypeEnum.INTENT_RECOGNITION;
            // Example: default text "X" with intents [A, B] gives "X(A_B)"; with no intents it is
            // just "X".
            String msg = CollectionUtils.isNotEmpty(matchIntents) ?
                    (intentRecognition.getDefaultValue() + "(" + Joiner.on("_").join(matchIntents)) + ")" : intentRecognition.getDefaultValue();
            EventData intentEventData = new EventData(
                    SseEventlEnum.MESSAGE_COMPLETED.getEvent(),
                    intentRecognition.getType(),
                    null,
                    msg);
            sendEventData(sseEventParam, intentEventData);
            // 根据所识别的意图查询是否存在场景信息
            buildScene(sseEventParam, matchIntents);
        } catch (Exception e) {
            // An exception is logged and the scene mapping is skipped, but the finally block still
            // sets a fallback scene and writes the log.
            log.error("intentRecognition is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
            return;
        } finally {
            // 析出默认的场景数据
            buildDefaultScene(sseEventParam);
            // 保存领域问答事件数据
            saveIntentEventLog(sseEventParam, matchIntents);
        }
    }

    /**
     * 构建场景数据
     *
     * @param sseEventParam
     * @param matchIntents
     */
    private void buildScene(SseEventParams sseEventParam, List<String> matchIntents) {
        // Considers at most the first 10 intents. Each is matched first by scene name, then by any
        // localized name. identifyAllScenes keeps every match, while identifyScenes keeps only
        // those the user has permission for. An action scene is set only when the permitted
        // matches collapse into exactly one group.
        if (CollectionUtils.isNotEmpty(matchIntents)) {
            int index = matchIntents.size();
            if (index > 10) {
                index = 10;
            }
            List<AssistantScene> assistantSceneList = assistantSceneDao.findAllByAssistantCodeAndVersion(sseEventParam.getAssistant().getAssistantCode(), sseEventParam.getAssistant().getVersion());
            // When two scenes share a name, the merge function keeps the later one.
            Map<String, AssistantScene> assistantSceneMap = assistantSceneList.stream().collect(Collectors.toMap(AssistantScene::getName, Function.identity(), (key1, key2) -> key2));
            //多语言的场景信息
            Map<String, AssistantScene> assistantSceneLangMap = new HashMap<>();
            for (AssistantScene assistantScene : assistantSceneList) {
                Map<String, Map<String, Object>> lang = assistantScene.getLang();
                if (MapUtils.isNotEmpty(lang)) {
                    Map<String, Object> sceneNameLang = lang.get("name");
                    if (MapUtils.isNotEmpty(sceneNameLang)) {
                        for (Object sceneName : sceneNameLang.values()) {
                            // Every localized name value in every language points to its scene; a
                            // value shared by two scenes maps to the one read last.
                            assistantSceneLangMap.put(sceneName.toString(), assistantScene);
                        }
                    }
                }
            }
            List<AssistantScene> identifyAllScenes = new ArrayList<>();
            List<AssistantScene> identifyScenes = new ArrayList<>();
            List<String> nameNotMatchIntents = new ArrayList<>();
            //根据场景名称匹配
            for (int i = 0; i < index; i++) {
                String sceneName = matchIntents.get(i);
                AssistantScene scene = assistantSceneMap.get(sceneName);
                if (Objects.nonNull(scene)) {
                    identifyScenes.add(scene);
                    identifyAllScenes.add(scene);
                } else {
                    // Intents with no exact name match are retried against localized names, so
                    // name matches always come before localized matches in the lists.
                    nameNotMatchIntents.add(sceneName);
                }
            }
            //根据多语言名称匹配
            for (String notMatchIntent : nameNotMatchIntents) {
                AssistantScene scene = assistantSceneLangMap.get(notMatchIntent);
                if (Objects.nonNull(scene)) {
                    identifyScenes.add(scene);
                    identifyAllScenes.add(scene);
                }
            }
            if (CollectionUtils.isNotEmpty(identifyScenes)) {
                //过滤有权限的场景
                List<String> appCodes = cacHelper.getCurrentAppCodes(sseEventParam.getUser().getToken());
                if (CollectionUtils.isNotEmpty(appCodes)) {
                    identifyScenes = identifyScenes.stream().filter(item -> {
                        if (Objects.equals(2, item.getType())) {
                            String type = MapUtils.getString(item.getKnowledgeBase(), "type");
                            return "private".equals(type) ? appCodes.contains("KCF") : appCodes.contains(item.getCode());
                        } else if (Objects.equals(1, item.getType())) {
                            return appCodes.contains(item.getDataMetric().getString("application"));
                        } else if (Objects.equals(3, item.getType())) {
                            return appCodes.contains(item.getAssistantCode());
                        }
                        return true;
                    }).collect(Collectors.toList());
                } else {
                    identifyScenes = new ArrayList<>();
                }
            }
            // Both lists are stored even when empty; buildDefaultScene reads identifyScenes to
            // choose between the default scene and type 99.
            sseEventParam.setIdentifyScenes(identifyScenes);
            sseEventParam.setIdentifyAllScenes(identifyAllScenes);
            if (CollectionUtils.isNotEmpty(identifyScenes)) {
                // One permitted scene becomes the action scene directly, with its own type.
                if (identifyScenes.size() == 1) {
                    SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                    actionScene.setType(identifyScenes.get(0).getType());
                    actionScene.setActionScenes(identifyScenes);
                    sseEventParam.setActionScene(actionScene);
                    return;
                }
                // With several scenes, type-1 scenes sharing an application form one group and
                // every other scene its own group; the action scene is set only if exactly one
                // group results, e.g. two data scenes of one application.
                Map<String, List<AssistantScene>> dataSceneMap = new HashMap<>(identifyScenes.size());
                List<SseEventParams.ActionScene> actionScenes = new ArrayList<>();
                for (AssistantScene scene : identifyScenes) {
                    if (Objects.equals(1, scene.getType())) {
                        JSONObject dataMetric = scene.getDataMetric();
                        String application = dataMetric.getString("application");
                        List<AssistantScene> assistantScenes = dataSceneMap.get(application);
                        if (Objects.isNull(assistantScenes)) {
                            assistantScenes = new ArrayList<>();
                        }
                        assistantScenes.add(scene);
                        dataSceneMap.put(application, assistantScenes);
                        continue;
                    }
                    SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                    actionScene.setType(identifyScenes.get(0).getType());
                    actionScene.setActionScenes(Lists.newArrayList(scene));
                    actionScenes.add(actionScene);
                }
                if (MapUtils.isNotEmpty(dataSceneMap)) {
                    for (Map.Entry<String, List<AssistantScene>> entry : dataSceneMap.entrySet()) {
                        List<AssistantScene> value = entry.getValue();
                        SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                        actionScene.setType(identifyScenes.get(0).getType());
                        actionScene.setActionScenes(value);
                        actionScenes.add(actionScene);
                    }
                }
                if (actionScenes.size() == 1) {
                    sseEventParam.setActionScene(actionScenes.get(0));
                }
            }
            log.info("buildScene end sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
        }
    }

    /**
     * 保存领域问答事件日志
     *
     * @param sseEventParam
     * @param matchIntents
     */
    private void saveIntentEventLog(SseEventParams sseEventParam, List<String> matchIntents) {
        // Logs the recognition under the SSE id and trace id, with the raw question text as the
        // request parameter even when a rewritten text was used. Status is 0 with the intents
        // joined by commas (nulls skipped), or 1 with "none intent" when the list is empty.
        Map<String, Object> content = new HashMap<>();
        content.put("assistantCode", sseEventParam.getQuestion().getAssistantCode());
        content.put("question", sseEventParam.getQuestion());

        SaveEventLog eventLog = AniaEventLogBuilder.anAniaEventLog().withEventId(sseEventParam.getId())
                .withEventName("intentRecognition")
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
        if (CollectionUtils.isEmpty(matchIntents)) {
            eventLog.setErrorMsg("none intent");
            eventLog.setStatus(1);
        } else {
            eventLog.setJsonResult(Joiner.on(",").skipNulls().join(matchIntents));
        }
        LmcClientUtils.saveEventLog(eventLog, sseEventParam.getUser().getToken());
    }

    /**
     * 构建默认的场景数据
     *
     * @param sseEventParam
     */
    private void buildDefaultScene(SseEventParams sseEventParam) {
        // Wrapped in its own try/catch because it runs inside intentRecognition's finally block;
        // an error here is logged and never escapes.
        try {
            SseEventParams.ActionScene actionScene = sseEventParam.getActionScene();
            // 已经设置场景信息，不相匹配
            if (Objects.nonNull(actionScene)) {
                return;
            }
            // One ActionScene object serves every branch below and is attached only when a branch
            // grants it.
            actionScene = new SseEventParams.ActionScene();
            List<AssistantScene> identifyScenes = sseEventParam.getIdentifyScenes();
            // 设置默认场景检索
            if (CollectionUtils.isEmpty(identifyScenes)) {
                Assistant assistant = sseEventParam.getAssistant();
                // 获取默认场景
                Query query = Query.query(Criteria.where("assistantCode").is(assistant.getAssistantCode())
                        .and("version").is(assistant.getVersion())
                        .and("knowledgeBase.defaultKBS").is(true));
                AssistantScene defaultAssistantScene = assistantSceneMgDao.findOne(query);
                //找到默认场景，判断是否有权限
                if (Objects.nonNull(defaultAssistantScene)) {
                    List<String> appCodes = cacHelper.getCurrentAppCodes(sseEventParam.getUser().getToken());
                    // Type and scene list are filled before the permission checks; if none passes,
                    // this object keeps that list when it is reused for the type-88 fallback
                    // below.
                    actionScene.setType(defaultAssistantScene.getType());
                    actionScene.setActionScenes(ListUtil.toList(defaultAssistantScene));
                    // The checks follow buildScene's rules, but type 3 checks the current
                    // assistant's code, type 2 grants only for "public" or "private", and other
                    // types are never granted.
                    if (Objects.equals(3, defaultAssistantScene.getType())) {
                        //助理有权限
                        if (CollectionUtils.isNotEmpty(appCodes) && appCodes.contains(assistant.getAssistantCode())) {
                            sseEventParam.setActionScene(actionScene);
                        }
                    } else if (Objects.equals(2, defaultAssistantScene.getType())) {
                        //默认场景的类型
                        String type = defaultAssistantScene.getKnowledgeBase().getString("type");
                        if (type.equals("public")) {
                            //公有知识库有权限
                            if (CollectionUtils.isNotEmpty(appCodes) && appCodes.contains(defaultAssistantScene.getCode())) {
                                sseEventParam.setActionScene(actionScene);
                            }
                        } else if (type.equals("private")) {
                            //私有知识库有权限
                            if (CollectionUtils.isNotEmpty(appCodes) && appCodes.contains("KCF")) {
                                sseEventParam.setActionScene(actionScene);
                            }
                        }
                    } else if (Objects.equals(1, defaultAssistantScene.getType())) {
                        //数据场景有权限
                        if (CollectionUtils.isNotEmpty(appCodes) && appCodes.contains(defaultAssistantScene.getDataMetric().getString("application"))) {
                            sseEventParam.setActionScene(actionScene);
                        }
                    }
                }
            } else {
                // 已识别出多个场景，未确定唯一场景
                actionScene.setType(99);
                sseEventParam.setActionScene(actionScene);
            }
            if (Objects.isNull(sseEventParam.getActionScene())) {
                // 默认场景也未设置时，使用大模型问答
                if (SseEmitterUtils.isActive(sseEventParam.getId())) {
                    actionScene.setType(88);
                    sseEventParam.setActionScene(actionScene);
                }
            }
            log.info("buildDefaultScene end sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
        } catch (Exception e) {
            log.error("buildDefaultScene is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
        }
    }

    /**
     * Builds a prompt from up to three earlier user text messages plus the current question, asks
     * the GPT helper to rewrite it, and stores the "semantic_rewriting" field as combinationMsg.
     * Any failure is logged and leaves combinationMsg unchanged.
     */
    private void multiDialogue(SseEventParams sseEventParams) {
        try {
            if (!multiDialogueFlag) {
                return;
            }
            AuthoredUser user = sseEventParams.getUser();
            String token = user.getToken();
            ConversationMessage questionMessage = sseEventParams.getQuestionMessage();
            // Fetches up to 10 messages of the same conversation and section, positioned by the
            // question's index.
            List<ConversationMessage> conversationMessages = hisConversationMessageService.queryMessage(
                    questionMessage.getUserId(), questionMessage.getTenantId(),
                    questionMessage.getConversationId(), questionMessage.getSectionId(),
                    questionMessage.getIndex(), 10);

            List<ConversationMessage> questMessages = new ArrayList<>();
            // Scanning stops after three qualifying messages or at the end of the fetched list.
            for (int i = 0; i < conversationMessages.size() && questMessages.size() < 3; i++) {
                ConversationMessage imMessageLog = conversationMessages.get(i);
                Map msgExt = imMessageLog.getExt();
                if (MessageTypeEnum.NEW_CONVERSATION.getType().equals(MapUtils.getInteger(msgExt, "messageType"))) {
                    // A new-conversation marker ends the scan, so nothing past it is included.
                    break;
                }
                String showType = MapUtils.getString(msgExt, "showType");
                // Only messages with showType "2" and msgType TEXT are taken as earlier user
                // questions.
                if (StrUtil.isNotBlank(showType) && "2".equals(showType)) {
                    if ("TEXT".equals(imMessageLog.getMsgType())) {
                        questMessages.add(imMessageLog);
                    }
                }
            }

            // This list feeds only the log line below, not the prompt.
            List<String> text = questMessages.stream().map(quest -> quest.getMsgBody().getString("text")).collect(Collectors.toList());
            text.add(sseEventParams.getQuestion().getMessage().getText());
            log.info("上下文用户提问消息编号:{}，用户提问:{}", sseEventParams.getQuestion().getMessage().getMsgId(), JsonUtil.toJSONString(text));


            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("-用户最近几轮交互信息:");
            if (CollUtil.isNotEmpty(questMessages)) {
                // Messages are written in reverse of the fetched order and numbered by position;
                // with two messages the lines read "n2." then "n1.".
                for (int i = questMessages.size() - 1; i >= 0; i--) {
                    ConversationMessage message = questMessages.get(i);
                    stringBuilder.append("\n");
                    stringBuilder.append("n" + (i + 1));
                    stringBuilder.append(".");
                    stringBuilder.append(message.getMsgBody().getString("text"));

                    // When the message has content entries, the text of the first one typed "text"
                    // (case-insensitive) is appended after a colon.
                    if (CollectionUtils.isNotEmpty(message.getContent())) {
                        List<Map> textMap = message.getContent().stream()
                                .filter(item -> "text".equalsIgnoreCase(MapUtils.getString(item, "type"))).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(textMap)) {
                            String text1 = MapUtils.getString(textMap.get(0), "text");
                            stringBuilder.append(":");
                            stringBuilder.append(text1);
                        }
                    }
                }
            }
            stringBuilder.append("\n");
            stringBuilder.append("用户语句=");
            stringBuilder.append(sseEventParams.getQuestion().getMessage().getText());

            ChatGptRequest chatGptRequest = new ChatGptRequest();
            ChatGptPromptEnum promptEnum = ChatGptPromptEnum.MULTI_DIALOGUE;
            // The TW prompt variant is chosen when the request language is the TW locale; any
            // other language uses the default prompt.
            if (LocalsEnum.isTw(sseEventParams.getLanguage())) {
                promptEnum = ChatGptPromptEnum.MULTI_DIALOGUE_TW;
            }
            chatGptRequest.setPrompt(promptEnum);
            List<BasicNameValuePair> userParam = new ArrayList<>();
            // The user prompt fills the "#{userPrompt}" placeholder and the current date fills
            // "${currentDate}" in the system prompt.
            userParam.add(new BasicNameValuePair("#{userPrompt}", stringBuilder.toString()));
            chatGptRequest.setUserParam(userParam);
            List<BasicNameValuePair> systemParam = new ArrayList<>();
            systemParam.add(new BasicNameValuePair("${currentDate}", DateUtil.now()));
            chatGptRequest.setSystemParam(systemParam);
            chatGptRequest.setUserParam(userParam);
            String result = chatGptHelper.commonRequestGpt(chatGptRequest, token);
            JSONObject gptResult = JSON.parseObject(result);
            // A reply without the field sets combinationMsg to null, and intentRecognition then
            // falls back to the raw question because it checks for blank.
            String semanticRewriting = gptResult.getString("semantic_rewriting");
            sseEventParams.setCombinationMsg(semanticRewriting);
        } catch (Exception e) {
            log.error("上下文汇总异常sseEventParams:{}", JSONUtil.toJsonStr(sseEventParams), e);
        }
    }


    /**
     * Reports the COMPOSITE sub-type, the value this strategy is identified by.
     */
    @Override
    public Integer getAssistantSubType() {
        return AssistantSubTypeEnum.COMPOSITE.getType();
    }

}
