/*
 * Base class for scene strategies that answer a streamed request. Each subclass fixes its scene
 * type in the constructor and implements intentRequestAction. This class supplies Redis caching of
 * scene codes and combination text, the scene_action message, and a map of flows collected from
 * all SseFlow beans. dispatchIntentRequest is the entry point and simply calls the subclass hook.
 * Cached values live for one hour under the request id.
 */
package com.drarenor.athena.ania.service.scene;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.service.SSEEventService;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * 助理场景处理策略
 */
public abstract class AssistantSceneStrategy extends SSEEventService {

    private static final Logger log = LoggerFactory.getLogger(AssistantSceneStrategy.class);

    //knowledge类型
    public static final String PRIVATE_KNOWLEDGE_TYPE = "private";

    //问题key
    public static final String QUESTION_SCENE_CODE_KEY = "ANIA_QUESTION_";

    //组合key
    public static final String QUESTION_COMBINATION_KEY = "ANIA_QUESTION_CBT_";

    // 数据类型
    public static final int SCENE_DATA_TYPE = 1;
    // 知识类型
    public static final int SCENE_KNOWLEDGE_TYPE = 2;
    //交易类型
    public static final int SCENE_TRANSACTION_TYPE = 3;

    // 多意图操作
    public static final int MULTIPLE_INTENT = 99;

    // 多意图停止
    public static final int INTENT_STOP = 88;

    // 指定回复
    public static final int SCENE_SPECIFY_REPLY_TYPE = 101;

    // 文字回复
    public static final int SCENE_TEXT_REPLY_TYPE = 102;

    // FCI 助理
    public static final int FCI_HELPER = 103;

    // AIM 助理
    public static final int AIM_HELPER = 104;

    //创建项目助理
    public static final int SCENE_CREATE_PROJECT_TYPE = 105;

    //场景类型
    private Integer sceneType;

    @Resource
    protected RedisTemplate<String, String> redisTemplate;

    @Resource
    protected EnvProperties envProperties;

    @Autowired
    protected RestTemplate restTemplate;

    @Resource
    protected SseEventDataService sseEventDataService;

    @Resource
    protected HisConversationMessageService hisConversationMessageService;

    @Resource
    private IamHelper iamHelper;

    /**
     * Keyed by each flow's event type; subclasses look up a flow by the action scene's type, so a
     * type with no registered flow yields null.
     */
    protected Map<Integer, SseFlow> flowMap = new HashMap<>();

    @Autowired
    public void setFlowMap(List<SseFlow> sseFlows) {
        // Spring passes every SseFlow bean; if two flows share an event type, only the one put
        // last is kept.
        sseFlows.forEach(flow -> {
            this.flowMap.put(flow.getFlowType().getFlowEventType(), flow);
        });
    }


    public AssistantSceneStrategy(Integer sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Returns the constant given by the subclass constructor, for example 3 for the transaction
     * scene.
     */
    public Integer getAssistantSceneType() {
        return sceneType;
    }


    /**
     * 分发意图请求
     *
     * @param sseEventParam
     */
    public void dispatchIntentRequest(SseEventParams sseEventParam) {
        // Public entry point; all scene-specific work happens in the subclass hook.
        intentRequestAction(sseEventParam);
    }


    /**
     * 处理意图请求
     *
     * @param sseEventParam
     */
    protected abstract void intentRequestAction(SseEventParams sseEventParam);

    /**
     * 缓存场景code
     *
     * @param sseEventParam
     */
    protected void cacheSceneCode(SseEventParams sseEventParam) {

        try {
            String sceneCodes = "";
            SseEventParams.ActionScene actionScene = sseEventParam.getActionScene();
            // The action scene's own type decides what is cached, not this strategy's sceneType; a
            // null type fails unboxing in the comparisons and is only logged.
            Integer type = actionScene.getType();
            List<AssistantScene> actionScenes = actionScene.getActionScenes();
            JSONObject data = new JSONObject().fluentPut("type", type);
            if (SCENE_TRANSACTION_TYPE == type) {
                // The transaction type needs at least one action scene; an empty or null list
                // throws and is logged.
                sceneCodes = actionScenes.get(0).getCode();
            } else if (SCENE_KNOWLEDGE_TYPE == type) {
                // The knowledge type falls back to the assistant code when there are no action
                // scenes.
                sceneCodes = CollectionUtils.isNotEmpty(actionScenes) ? actionScenes.get(0).getCode() : sseEventParam.getAssistant().getAssistantCode();
            } else if (SCENE_DATA_TYPE == type) {
                // The data type joins all codes with underscores, so codes A and B give "A_B"; no
                // scenes give an empty string.
                sceneCodes = CollUtil.emptyIfNull(actionScenes).stream().map(AssistantScene::getCode).collect(Collectors.joining("_"));
            } else {
                // Any other type, such as 105 for create-project, caches nothing.
                return;
            }
            data.put("sceneCodes", sceneCodes);
            // Stores JSON with type and sceneCodes, for example type 1 and "A_B", under the
            // question prefix plus the request id for one hour.
            redisTemplate.opsForValue().set(QUESTION_SCENE_CODE_KEY + sseEventParam.getId(), JSON.toJSONString(data), 1, TimeUnit.HOURS);
        } catch (Exception ex) {
            log.error("AssistantSceneStrategy.cacheSceneCode is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        }

    }

    /**
     * 缓存组合数据
     *
     * @param sseEventParam
     */
    protected void cacheCombinationMsg(SseEventParams sseEventParam) {

        try {
            // Blank combination text is not cached; otherwise the text is stored as-is under its
            // own prefix for one hour.
            if (StringUtils.isNotBlank(sseEventParam.getCombinationMsg())) {
                redisTemplate.opsForValue().set(QUESTION_COMBINATION_KEY + sseEventParam.getId(), sseEventParam.getCombinationMsg(), 1, TimeUnit.HOURS);
            }
        } catch (Exception ex) {
            log.error("AssistantSceneStrategy.cacheSceneCode is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        }

    }

    /**
     * 场景响应内容
     * @param sseEventParam
     * @return
     */
    protected String sceneActionMessage(SseEventParams sseEventParam) {

        SseEventParams.ActionScene actionScene = sseEventParam.getActionScene();
        Integer type = actionScene.getType();
        // Guava's ImmutableMap rejects null values, so a null scene type throws here, and this
        // method catches nothing; otherwise the output holds msg_type scene_action and scene_type,
        // for example 3.
        Map<String, Object> eventData = ImmutableMap.of("msg_type", "scene_action", "scene_type", type);
        return JSON.toJSONString(eventData);
    }


    /**
        扩展方法
    **/
    public Map<String, Function> getExecuteFunctions(String routerKey) {
        // Builds a new map on each call. The map holds one function under the literal key
        // "routerKey", and that function maps a user token to its tenant id through IamHelper.
        Map<String, Function> functionMap = new HashMap<>();

        //从 token 中提取 tenantId
        Function<String, String> getTenantIdFunction = (userToken) -> iamHelper.getTenantIdFromToken(userToken);
        functionMap.put("routerKey", getTenantIdFunction);

        return functionMap;
    }


}
