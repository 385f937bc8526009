/*
 * Runs intent recognition for the business assistant subtype before scene extension and records
 * the outcome as an action scene on the shared SseEventParams. interpretCommand opens the
 * intent-understanding flow node and picks one of two paths. The custom path asks the assistant
 * agent for a command. The built-in path may first rewrite the question from recent turns with a
 * GPT prompt, then calls an inference model, filters intents by score and maps them to the
 * assistant's scenes. Both paths stream progress events through the request's SseEmitter, fall
 * back to default scene types and write an intent event log through LmcClientUtils.
 */
package com.drarenor.athena.ania.knowledge.server.business;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.common.enums.IntentTypeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.common.enums.RhModelEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.dto.chatgpt.ChatGptRequest;
import com.drarenor.athena.ania.dto.chatgpt.command.TemplateCommand;
import com.drarenor.athena.ania.helper.AsaHelper;
import com.drarenor.athena.ania.helper.ChatGptHelper;
import com.drarenor.athena.ania.helper.RhHelper;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.AssistantStrategy;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AiProject;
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
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Spring bean that plugs into the assistant strategy hierarchy; flowMap, sseEventDataService,
 * assistantSceneDao, hisConversationMessageService and replySceneHandle are inherited from
 * AssistantStrategy.
 */
@Component
@Slf4j
public class BusinessComponent extends AssistantStrategy {
    public static final Integer DEFAULT_MSG_TYPE = 1;

    /**
     * 是否开启多轮对话 默认不开启
     */
    @Value("${multiDialogueFlag:false}")
    private Boolean multiDialogueFlag;
    /**
     * Sends the synchronous inference request whose scores drive the built-in intent path.
     */
    @Resource
    private RhHelper rhHelper;

    /**
     * Calls the custom assistant agent, which returns the command used by customIntentRecognition.
     */
    @Autowired
    private AsaHelper asaHelper;

    /**
     * Sends the multi-turn prompt whose JSON answer gives the rewritten question.
     */
    @Autowired
    private ChatGptHelper chatGptHelper;


    /**
     * Mongo DAO used only for the Query that looks up the assistant's default knowledge-base
     * scene.
     */
    @Resource
    private AssistantSceneMgDao assistantSceneMgDao;

    /**
     * Reports the BUSINESS subtype code as this strategy's assistant subtype.
     */
    @Override
    public Integer getAssistantSubType() {
        return AssistantSubTypeEnum.BUSINESS.getType();
    }


    /**
     * Intent recognition is the whole pre-extension step for this subtype.
     */
    @Override
    public void beforeSceneExtend(SseEventParams sseEventParam) {
        interpretCommand(sseEventParam);
    }

    /**
     * Fills sseEventParam's action scene, AI message or intent result; the flow node is started
     * inside the try and ended in the finally, so every early return and any exception still
     * closes it.
     */
    public void interpretCommand(SseEventParams sseEventParam) {
        try {
            //意图识别节点开始
            flowMap.get(SseFlowToolTypeEnum.INTENT_UNDERSTANDING.getFlowEventType()).flowStart(sseEventParam);
            //存在指定的动作场景信息
            if (!Objects.isNull(sseEventParam.getActionScene())) {
                return;
            }
            // Nothing is recognised once the client's stream is no longer active.
            if (!SseEmitterUtils.isActive(sseEventParam.getId())) {
                return;
            }
            replySceneHandle(sseEventParam);
            //判断是否存在意图识别助理
            Assistant assistant = sseEventParam.getAssistant();
            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null or true sourceCustom
            // takes the custom agent path and returns without the built-in inference.
            if (!BooleanUtils.isFalse(assistant.getSourceCustom())) {
                customIntentRecognition(sseEventParam);
                return;
            }
            // Second check, after replySceneHandle: if an action scene is present by now, the
            // rewrite and inference steps are skipped.
            if (!Objects.isNull(sseEventParam.getActionScene())) {
                return;
            }
            //多轮语义处理
            multiDialogue(sseEventParam);
            // The rewrite can take time, so the stream is checked again before the inference
            // request.
            if (SseEmitterUtils.isActive(sseEventParam.getId())) {
                intentRecognition(sseEventParam);
            } else {
                return;
            }
        } finally {
            flowMap.get(SseFlowToolTypeEnum.INTENT_UNDERSTANDING.getFlowEventType()).flowEnd(sseEventParam);
        }
    }

    /**
     * Custom path: emits an in-progress event, asks the agent, streams the recognised data and
     * turns its command into an action scene or AI message. The finally always writes the event
     * log, even when the agent result is null or an exception was caught.
     */
    private void customIntentRecognition(SseEventParams sseEventParam) {
        JSONObject assistantAgentResult = null;
        try {
            EventData eventData = new EventData(SseEventlEnum.CHAT_IN_PROGRESS.getEvent(), null);
            sendEventData(sseEventParam, eventData);
            SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
            assistantAgentResult = asaHelper.assistantAgent(sseEventParam.getQuestion(), sseEventParam.getUser().getToken(), sseEventParam.getUser().getTenantId());
            //判断是否存在结果
            if (!Objects.nonNull(assistantAgentResult) || !assistantAgentResult.containsKey("data")) {
                return;
            }
            //构建意图识别
            JSONObject data = assistantAgentResult.getJSONObject("data");
            SseEventlEnum.SseEventDataTypeEnum intentRecognition = SseEventlEnum.SseEventDataTypeEnum.INTENT_RECOGNITION;
            // The streamed message is the enum's default prefix followed directly by the JSON of
            // the agent's data.
            String msg = intentRecognition.getDefaultValue() + BaseUseUtils.toJsonString(data);
            EventData intentEventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(), intentRecognition.getType(), null, msg);
            sendEventData(sseEventParam, intentEventData);
            //处理指令
            String command = data.getString("command");
            if (StringUtils.isNotBlank(command)) {
                switch (command) {
                    //EXE_TASK_MSG:固定执行任务
                    case "EXE_TASK_MSG":
                        // EXE_TASK_MSG needs workCard and its message object; if either is absent
                        // the resulting exception is caught below and no scene is set.
                        JSONObject workCard = data.getJSONObject("workCard");
                        JSONObject submitDto = new JSONObject();
                        submitDto.put("value", data.getString("cardData"));
                        submitDto.put("executeContext", workCard.getJSONObject("message").getJSONObject("executeContext"));
                        submitDto.put("messageType", workCard.getJSONObject("message").getInteger("messageType"));
                        actionScene.setSceneData(submitDto);
                        // Type 102 carries the submit payload: card value, execute context and
                        // message type.
                        actionScene.setType(102);
                        sseEventParam.setActionScene(actionScene);
                        break;
                    //START_TEMPLATE:根据意图模板回复问答
                    case "START_TEMPLATE":
                        String intentType = data.getString("intentType");
                        // The intent name is resolved to its enum and wrapped with the value in a
                        // TemplateCommand under scene type 105.
                        IntentTypeEnum intentTypeEnum = IntentTypeEnum.getTypeEnumByName(intentType);
                        actionScene.setSceneData(new TemplateCommand(intentTypeEnum, data.getString("value")));
                        actionScene.setType(105);
                        sseEventParam.setActionScene(actionScene);
                        break;
                    //SEND_MSG:回复文字
                    case "SEND_MSG":
                        // SEND_MSG only sets the AI reply text; with no scene set, the code below
                        // falls back to type 88.
                        sseEventParam.setAiMsg(data.getString("msg"));
                        break;
                    default:
                        break;
                }
            }
            // Re-read from the params because the switch may have set a scene; the local created
            // above was only a holder for it.
            actionScene = sseEventParam.getActionScene();
            if (!Objects.nonNull(actionScene)) {
                actionScene = new SseEventParams.ActionScene();
                // Type 88 is assigned only while the stream is still active; otherwise the params
                // keep no action scene.
                if (SseEmitterUtils.isActive(sseEventParam.getId())) {
                    actionScene.setType(88);
                    sseEventParam.setActionScene(actionScene);
                }
                return;
            }
        } catch (Exception e) {
            log.error("customIntentRecognition is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
        } finally {
            //保存意图识别结果
            LmcClientUtils.saveEventLog(buildIntentEventLog(sseEventParam, assistantAgentResult), sseEventParam.getUser().getToken());
        }
    }

    /**
     * Builds the intent log from the agent result. Status 0 only when the final scene type is 105
     * or 102; every other outcome, including the 88 fallback and SEND_MSG, gets status 1 with
     * "none intent".
     */
    private SaveEventLog buildIntentEventLog(SseEventParams sseEventParam, JSONObject assistantAgentResult) {
        Map<String, Object> content = new HashMap<>();
        content.put("assistantCode", sseEventParam.getQuestion().getAssistantCode());
        content.put("question", sseEventParam.getQuestion());
        SaveEventLog eventLog = AniaEventLogBuilder.anAniaEventLog()
                .withEventId(sseEventParam.getId()).withEventName("intentRecognition").withEventSource(sseEventParam.getTraceId())
                .withEventType(1).withRequestUrl(null)
                .withTenantId(sseEventParam.getUser().getTenantId()).withTenantName(sseEventParam.getUser().getTenantName())
                .withUserId(sseEventParam.getUser().getUserId()).withUserName(sseEventParam.getUser().getUserName())
                .withRequestParam(sseEventParam.getQuestion().getMessage().getText()).withContent(content)
                .withJsonResult(BaseUseUtils.toJsonString(assistantAgentResult))
                .build();
        if (sseEventParam.getActionScene() != null && (Objects.equals(105, sseEventParam.getActionScene().getType()) || Objects.equals(102, sseEventParam.getActionScene().getType()))) {
            eventLog.setStatus(0);
        } else {
            eventLog.setErrorMsg("none intent");
            eventLog.setStatus(1);
        }
        return eventLog;
    }

    /**
     * Records the event in the data log first, then sends it and stores it as the current answer.
     * It returns false when no emitter is registered for the id or the send throws IOException;
     * the callers here ignore the result.
     */
    private boolean sendEventData(SseEventParams sseEventParam, EventData data) {
        try {
            sseEventDataService.saveEventDataLog(sseEventParam, data);
            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
            if (!Objects.nonNull(sseEmitter)) {
                return false;
            }
            SseEmitterUtils.send(sseEmitter, data);
            SseEventContext.setAnswer(sseEventParam.getId(), data);
            return true;
        } catch (IOException e) {

            return false;
        }
    }

    /**
     * 意图推理：根据得分筛选匹配的意图并构建场景
     *
     * @param sseEventParam
     */
    private void intentRecognition(SseEventParams sseEventParam) {
        log.info("BusinessComponent.intentRecognition.PtxId:{}", MdcUtil.get("PtxId"));
        // Declared outside the try so the finally can log whatever intents were collected, even
        // after an exception.
        List<String> matchIntents = new ArrayList<>();
        try {
            EventData eventData = new EventData(SseEventlEnum.CHAT_IN_PROGRESS.getEvent(), null);
            sendEventData(sseEventParam, eventData);
            Assistant assistant = sseEventParam.getAssistant();
            //检索索引模型处理
            AiProject aiProject = assistant.getAiProject();
            // A blank model tag is sent as "test"; es_mode is false when the project has no model
            // type list and true when the list contains 3.
            String modelTag = StringUtils.isBlank(aiProject.getModelTag()) ? "test" : aiProject.getModelTag();
            boolean esEnable = aiProject.getModelTypes() == null ? false : aiProject.getModelTypes().contains(Integer.valueOf(3));
            String combinationMsg = sseEventParam.getCombinationMsg();

            //意图推理
            String text = sseEventParam.getQuestion().getMessage().getText();
            // A non-blank rewrite from multiDialogue replaces the raw question text.
            text = StrUtil.isNotBlank(combinationMsg) ? combinationMsg : text;
            //请求参数
            JSONObject requestData = new JSONObject()
                    .fluentPut("project_name", aiProject.getProjectCode())
                    .fluentPut("assistant_id", assistant.getAssistantCode())
                    .fluentPut("tenant_id", sseEventParam.getUser().getTenantId())
                    .fluentPut("text", text)
                    .fluentPut("threshold", "0.8")
                    .fluentPut("deploy_mode", modelTag)
                    .fluentPut("es_mode", esEnable)
                    .fluentPut("llm_foundation_model", "ChatGPT");
            // A null or malformed response throws here; the catch logs it and the finally still
            // builds the default scene.
            JSONObject intentResult = rhHelper.syncRequest(sseEventParam.getUser().getToken(), requestData, RhModelEnum.INFERENCE_V1);
            //判断意图识别结果是否存在
            Integer code = intentResult.getInteger("code");
            // Code 0 means scored candidates. For example, scores {A: 0.85, B: 0.8, None: 0.95, C:
            // 0.79} yield [A, B]: "None" is skipped regardless of score, and B passes because the
            // comparison is greater than or equal to 0.8.
            if (Objects.equals(0, code)) {
                JSONObject data = intentResult.getJSONObject("data");
                JSONObject candidateIntent = data.getJSONObject("candidate_intent");
                JSONObject scores = candidateIntent.getJSONObject("scores");
                Set<String> scoreIntents = scores.keySet();
                for (String scoreIntent : scoreIntents) {
                    if (!"None".equals(scoreIntent)) {
                        //筛选得分不低于阈值的场景
                        if (Float.compare(scores.getFloatValue(scoreIntent), 0.8F) >= 0) {
                            matchIntents.add(scoreIntent);
                        }
                    }
                }
                //没有达到阈值的则取top_intent
                if (CollectionUtils.isEmpty(matchIntents)) {
                    // When nothing reaches 0.8, the single top intent is used instead, so code 0
                    // always leaves one or more entries.
                    matchIntents.add(candidateIntent.getString("top_intent"));
                }
            } else if (Objects.equals(1, code)) {
                //追问
                sseEventParam.setAiMsg(intentResult.getJSONObject("candidate_intent").getString("msg"));
            }
            // The raw response is stored on the params whatever its code.
            sseEventParam.setIntentResult(intentResult);
            SseEventlEnum.SseEventDataTypeEnum intentRecognition = SseEventlEnum.SseEventDataTypeEnum.INTENT_RECOGNITION;
            // With [A, B] the streamed message is the default prefix plus "(A_B)"; with no intents
            // it is the prefix alone.
            String msg = CollectionUtils.isNotEmpty(matchIntents) ? intentRecognition.getDefaultValue() + "(" + Joiner.on("_").join(matchIntents) + ")" : intentRecognition.getDefaultValue();
            EventData intentEventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(), intentRecognition.getType(), null, msg);
            sendEventData(sseEventParam, intentEventData);
            buildScene(sseEventParam, matchIntents);
        } catch (Exception e) {
            log.error("intentRecognition is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
        } finally {
            //默认更新流程
            buildDefaultScene(sseEventParam);
            //保存意图识别结果
            saveIntentEventLog(sseEventParam, matchIntents);
        }
    }

    /**
     * Maps intent names to the assistant's scenes for its code and version. Exact scene names are
     * matched first, then any localized names under lang "name". Lang matches are appended after
     * all exact matches.
     */
    private void buildScene(SseEventParams sseEventParam, List<String> matchIntents) {
        if (CollectionUtils.isNotEmpty(matchIntents)) {
            //根据assistantCode,version获取场景信息，按名称匹配意图
            int index = matchIntents.size();
            // Only the first 10 intents are considered; for example, 12 candidates are cut to 10.
            if (index > 10) {
                index = 10;
            }
            List<AssistantScene> assistantSceneList = assistantSceneDao.findAllByAssistantCodeAndVersion(sseEventParam.getAssistant().getAssistantCode(), sseEventParam.getAssistant().getVersion());
            // If two scenes share a name, the later one in the list wins.
            Map<String, AssistantScene> assistantSceneMap = assistantSceneList.stream().collect(Collectors.toMap(AssistantScene::getName, Function.identity(), (key1, key2) -> key2));
            Map<String, AssistantScene> assistantSceneLangMap = new HashMap<>();
            for (AssistantScene assistantScene : assistantSceneList) {
                Map<String, Map<String, Object>> lang = assistantScene.getLang();
                if (MapUtils.isNotEmpty(lang)) {
                    Map<String, Object> sceneNameLang = lang.get("name");
                    if (MapUtils.isNotEmpty(sceneNameLang)) {
                        for (Object sceneName : sceneNameLang.values()) {
                            // Every localized name of a scene points to that scene; a name shared
                            // by several scenes keeps the last one seen.
                            assistantSceneLangMap.put(sceneName.toString(), assistantScene);
                        }
                    }
                }
            }
            List<AssistantScene> identifyScenes = new ArrayList<>();
            //默认名称没有匹配上的,通过lang进一步进行匹配
            List<String> nameNotMatchIntents = new ArrayList<>();
            for (int i = 0; i < index; i++) {
                String sceneName = matchIntents.get(i);
                AssistantScene scene = assistantSceneMap.get(sceneName);
                if (Objects.nonNull(scene)) {
                    identifyScenes.add(scene);
                } else {
                    nameNotMatchIntents.add(sceneName);
                }
            }
            for (String notMatchIntent : nameNotMatchIntents) {
                AssistantScene scene = assistantSceneLangMap.get(notMatchIntent);
                if (Objects.nonNull(scene)) {
                    identifyScenes.add(scene);
                }
            }
            sseEventParam.setIdentifyScenes(identifyScenes);
            //有意图流程信息
            if (CollectionUtils.isNotEmpty(identifyScenes)) {

                // A single identified scene becomes the action scene, typed from the scene or 3
                // when its type is null.
                if (identifyScenes.size() == 1) {
                    SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                    actionScene.setType(Objects.nonNull(identifyScenes.get(0).getType()) ? identifyScenes.get(0).getType() : 3);
                    actionScene.setActionScenes(identifyScenes);
                    sseEventParam.setActionScene(actionScene);
                } else {
                    Map<String, List<AssistantScene>> map = new HashMap<>(identifyScenes.size());
                    List<SseEventParams.ActionScene> actionScenes = new ArrayList<>();
                    for (AssistantScene scene : identifyScenes) {
                        SseEventParams.ActionScene actionScene = new SseEventParams.ActionScene();
                        actionScene.setType(Objects.nonNull(identifyScenes.get(0).getType()) ? identifyScenes.get(0).getType() : 3);
                        actionScene.setActionScenes(Lists.newArrayList(scene));
                        actionScenes.add(actionScene);
                    }
                    if (actionScenes.size() == 1) {
                        sseEventParam.setActionScene(actionScenes.get(0));
                    }
                }
            }
            log.info("buildScene end sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
        }
    }

    /**
     * Logs the built-in result: status 0 with the matched intents joined by commas, nulls skipped,
     * or status 1 with "none intent" when the list is empty, for example after a code 1 follow-up.
     */
    private void saveIntentEventLog(SseEventParams sseEventParam, List<String> matchIntents) {
        Map<String, Object> content = new HashMap<>();
        content.put("assistantCode", sseEventParam.getQuestion().getAssistantCode());
        content.put("question", sseEventParam.getQuestion());
        SaveEventLog eventLog = AniaEventLogBuilder.anAniaEventLog()
                .withEventId(sseEventParam.getId()).withEventName("intentRecognition").withEventSource(sseEventParam.getTraceId())
                .withEventType(1).withRequestUrl(null).withStatus(0)
                .withTenantId(sseEventParam.getUser().getTenantId()).withTenantName(sseEventParam.getUser().getTenantName())
                .withUserId(sseEventParam.getUser().getUserId()).withUserName(sseEventParam.getUser().getUserName())
                .withRequestParam(sseEventParam.getQuestion().getMessage().getText()).withContent(content)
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
     * 构建默认标准流程
     *
     * @param sseEventParam
     */
    private void buildDefaultScene(SseEventParams sseEventParam) {
        // Fills a fallback action scene when none was chosen. With no identified scenes it tries
        // the assistant's default knowledge-base scene. When scenes were identified but none was
        // chosen, for example two or more from buildScene, it uses type 99. Otherwise it uses 88
        // while the stream is active. Exceptions are caught so the caller's log step still runs.
        try {
            SseEventParams.ActionScene actionScene = sseEventParam.getActionScene();
            if (Objects.nonNull(actionScene)) {
                return;
            }
            actionScene = new SseEventParams.ActionScene();
            List<AssistantScene> identifyScenes = sseEventParam.getIdentifyScenes();
            if (CollectionUtils.isEmpty(identifyScenes)) {
                //获取配置的默认知识库组信息
                Assistant assistant = sseEventParam.getAssistant();
                // Matches the scene for this assistant code and version whose
                // knowledgeBase.defaultKBS is true.
                Query query = Query.query(Criteria.where("assistantCode").is(assistant.getAssistantCode()).and("version").is(assistant.getVersion()).and("knowledgeBase.defaultKBS").is(true));
                AssistantScene defaultAssistantScene = assistantSceneMgDao.findOne(query);
                if (Objects.nonNull(defaultAssistantScene)) {
                    actionScene.setType(defaultAssistantScene.getType());
                    actionScene.setActionScenes(ListUtil.toList(defaultAssistantScene));
                    // The default scene is adopted only when its type is 3; any other type leaves
                    // the params unset, so the 88 fallback below applies.
                    if (Objects.equals(3, defaultAssistantScene.getType())) {
                        sseEventParam.setActionScene(actionScene);
                    }
                }
            } else {
                actionScene.setType(99);
                sseEventParam.setActionScene(actionScene);
            }
            // If the stream has already ended, the params keep no action scene at all.
            if (Objects.isNull(sseEventParam.getActionScene())) {
                //当前输出如果没有发送完整内容则进行默认回复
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
     * 多轮对话处理 gpt改写语句
     *
     * @param sseEventParams
     */
    private void multiDialogue(SseEventParams sseEventParams) {
        // Rewrites the current question from recent user turns with a GPT prompt and stores the
        // result as combinationMsg. Any exception is only logged, leaving combinationMsg
        // unchanged, so inference uses the raw text.
        try {
            //关闭多轮对话
            if (!multiDialogueFlag) {
                return;
            }
            AuthoredUser user = sseEventParams.getUser();
            String token = user.getToken();
            ConversationMessage questionMessage = sseEventParams.getQuestionMessage();
            // Reads the conversation history around the current message's index, passing 10 as the
            // last argument.
            List<ConversationMessage> conversationMessages = hisConversationMessageService.queryMessage(questionMessage.getUserId(), questionMessage.getTenantId(), questionMessage.getConversationId(), questionMessage.getSectionId(), questionMessage.getIndex(), 10);
            List<ConversationMessage> questMessages = new ArrayList<>();
            // Collection stops at three qualifying messages or at the end of the list, whichever
            // comes first.
            for (int i = 0; i < conversationMessages.size() && questMessages.size() < 3; i++) {
                ConversationMessage imMessageLog = conversationMessages.get(i);
                Map msgExt = imMessageLog.getExt();
                // A new-conversation marker ends the scan, so turns from an earlier conversation
                // never reach the prompt.
                if (MessageTypeEnum.NEW_CONVERSATION.getType().equals(MapUtils.getInteger(msgExt, "messageType"))) {
                    //遇到新对话消息，直接退出
                    break;
                }
                String showType = MapUtils.getString(msgExt, "showType");
                // Only messages whose ext showType is "2" and whose msgType is TEXT are kept as
                // prior questions.
                if (StrUtil.isNotBlank(showType) && "2".equals(showType) && ("TEXT".equals(imMessageLog.getMsgType()))) {
                    questMessages.add(imMessageLog);
                }
            }
            // This list, prior questions plus the current one, is only used for the log line.
            List<String> text = questMessages.stream().map(quest -> quest.getMsgBody().getString("text")).collect(Collectors.toList());
            text.add(sseEventParams.getQuestion().getMessage().getText());
            log.info("上下文用户提问消息编号:{}，用户提问:{}", sseEventParams.getQuestion().getMessage().getMsgId(), JsonUtil.toJSONString(text));

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("-用户最近几轮交互信息:");
            if (CollUtil.isNotEmpty(questMessages)) {
                // Lines are written from the last collected message to the first, so with three
                // messages the labels appear as n3, n2, n1.
                for (int i = questMessages.size() - 1; i >= 0; i--) {
                    ConversationMessage message = questMessages.get(i);
                    stringBuilder.append("\n");
                    stringBuilder.append("n" + (i + 1));
                    stringBuilder.append(".");
                    stringBuilder.append(message.getMsgBody().getString("text"));
                    // The first content item of type "text", compared case-insensitively, is
                    // appended after a colon as that turn's answer.
                    if (CollectionUtils.isNotEmpty(message.getContent())) {
                        List<Map> textMap = message.getContent().stream().filter(item -> "text".equalsIgnoreCase(MapUtils.getString(item, "type"))).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(textMap)) {
                            String text1 = MapUtils.getString(textMap.get(0), "text");
                            stringBuilder.append(":");
                            stringBuilder.append(text1);
                        }
                    }
                }
            }
            // The current question goes on its own final line after the history block.
            stringBuilder.append("\n");
            stringBuilder.append("用户语句=");
            stringBuilder.append(sseEventParams.getQuestion().getMessage().getText());

            ChatGptRequest chatGptRequest = new ChatGptRequest();
            ChatGptPromptEnum promptEnum = ChatGptPromptEnum.MULTI_DIALOGUE;
            // A TW locale selects the alternative prompt; every other language uses
            // MULTI_DIALOGUE.
            if (LocalsEnum.isTw(sseEventParams.getLanguage())) {
                promptEnum = ChatGptPromptEnum.MULTI_DIALOGUE_TW;
            }
            chatGptRequest.setPrompt(promptEnum);

            List<BasicNameValuePair> userParam = new ArrayList<>();
            // The built text fills the #{userPrompt} placeholder, and the system prompt's
            // ${currentDate} gets hutool's current date-time string.
            userParam.add(new BasicNameValuePair("#{userPrompt}", stringBuilder.toString()));
            chatGptRequest.setUserParam(userParam);
            List<BasicNameValuePair> systemParam = new ArrayList<>();
            systemParam.add(new BasicNameValuePair("${currentDate}", DateUtil.now()));
            chatGptRequest.setSystemParam(systemParam);
            chatGptRequest.setUserParam(userParam);
            String result = chatGptHelper.commonRequestGpt(chatGptRequest, token);
            // The answer must be JSON; without a semantic_rewriting key, combinationMsg becomes
            // null and intentRecognition falls back to the raw question.
            JSONObject gptResult = JSON.parseObject(result);
            String semanticRewriting = gptResult.getString("semantic_rewriting");
            sseEventParams.setCombinationMsg(semanticRewriting);
        } catch (Exception e) {
            log.error("上下文汇总异常sseEventParams:{}", JSONUtil.toJsonStr(sseEventParams), e);
        }
    }

}
