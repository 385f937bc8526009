/*
 * Opens a server-sent-event stream to the data service for one user question and relays its events
 * back. The request takes one of two paths, chosen by assistant code. The own-assistant path sends
 * a plain text payload. The composite path first starts the flow registered for the action scene's
 * type, then adds intent codes drawn from each action scene. Both paths first push a verbose
 * MESSAGE_COMPLETED event holding the scene action message. They then share executeSse, which adds
 * the conversation identifiers and hands the stream to a DataEventSourceListener. Any failure is
 * logged and, when an action scene exists, the flow is ended as failed.
 */
package com.drarenor.athena.ania.service.scene;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.knowledge.client.sse.DataEventSourceListener;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.util.BaseUseUtils;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.sse.EventSourceListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(DataSceneService.class);

    @Autowired
    protected EnvProperties envProperties;

    /**
     * Path appended to the configured atz base URI in executeSse to form the stream endpoint.
     */
    private static final String DATA_SCENE = "/api/ai/agileData/sse/snapData/processMessage";

    public DataSceneService(){
        // Registers this strategy under the superclass's SCENE_DATA_TYPE constant.
        super(SCENE_DATA_TYPE);
    }


    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try {
            log.info("DataSceneService.intentRequestAction pre sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam));
            // A null assistant code throws here, and the catch below handles it.
            String assistantCode = sseEventParam.getQuestion().getAssistantCode();
            // 放入缓存
            cacheSceneCode(sseEventParam);
            if (assistantCode.equals("asada")) {
                dataAssistantSceneInitiation(sseEventParam);
            } else {
                // The flow is started before the composite request is sent. If no flow is
                // registered for the type, get returns null and the call throws into the catch.
                flowMap.get(sseEventParam.getActionScene().getType()).flowStart(sseEventParam);
                dataCompositeSceneInitiation(sseEventParam);
            }
        } catch (Exception ex) {
            // Logs the error, then ends the flow as failed when the action scene is present and its
            // type has a registered flow.
            log.error("DataSceneService.intentRequestAction is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
            if (sseEventParam.getActionScene() != null) {
                FlowContent.flowEnd(flowMap, sseEventParam, false);
            }
        }
    }

    /**
     * 组合场景
     * @param sseEventParams
     * @throws IOException
     */
    private void dataCompositeSceneInitiation(SseEventParams sseEventParams) throws IOException {
        SseEventlEnum.SseEventDataTypeEnum verbose =  SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
        EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(), verbose.getType(), null, sceneActionMessage(sseEventParams));
        // This event is sent before the stream is opened, so the client receives the scene action
        // message ahead of any streamed data.
        sendEventData(sseEventParams, eventData);


        List<AssistantScene> actionScenes = sseEventParams.getActionScene().getActionScenes();
        // Each action scene's dataMetric code is collected in list order; two scenes with codes A
        // and B give intentCode [A, B]. A scene with no dataMetric throws here.
        List<String> dataMetricCodes = actionScenes.stream().map(scene-> scene.getDataMetric().getString("code")).collect(Collectors.toList());
        // A null or blank message ext is taken as an empty object.
        JSONObject msgExt = JSONObject.parseObject(StringUtils.defaultIfBlank(sseEventParams.getQuestion().getMessage().getExt(), "{}"));
        msgExt.put("userId", sseEventParams.getUser().getUserId());
        // sceneType 1 is set only on this composite path; the own-assistant payload carries no
        // sceneType.
        msgExt.put("sceneType", 1);

        JSONObject param = new JSONObject();
        param.put("msgType", "TEXT");
        param.put("msgExt", msgExt);
        param.put("intentCode", dataMetricCodes);
        param.put("msgBody", new JSONObject().fluentPut("text",sseEventParams.getQuestion().getMessage().getText()));
        // combinationMsg is sent only when non-blank; otherwise the key is absent from the
        // payload.
        if(StringUtils.isNotBlank(sseEventParams.getCombinationMsg())){
            param.put("combinationMsg",sseEventParams.getCombinationMsg());
        }
        executeSse(sseEventParams, param);

    }

    /**
     * 自己场景
     * @param sseEventParams
     * @throws IOException
     */
    private void dataAssistantSceneInitiation(SseEventParams sseEventParams) throws IOException {

        SseEventlEnum.SseEventDataTypeEnum verbose =  SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
        EventData eventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(), verbose.getType(), null, sceneActionMessage(sseEventParams));
        sendEventData(sseEventParams, eventData);

        // As in the composite path, a blank ext becomes an empty object before userId is added.
        // Unlike that path, there is no sceneType or intentCode.
        JSONObject msgExt = JSONObject.parseObject(StringUtils.defaultIfBlank(sseEventParams.getQuestion().getMessage().getExt(), "{}"));
        msgExt.put("userId", sseEventParams.getUser().getUserId());

        JSONObject param = new JSONObject();
        param.put("msgType", "TEXT");
        param.put("msgExt", msgExt);
        param.put("msgBody", new JSONObject().fluentPut("text",sseEventParams.getQuestion().getMessage().getText()));

        executeSse(sseEventParams, param);

    }

    /**
     * Completes the caller-built param in place with assistant, conversation and message/section
     * identifiers taken from the stored question message. It then opens the stream. Callers must
     * have already put msgType, msgExt and msgBody.
     */
    private void executeSse(SseEventParams sseEventParams, JSONObject param) {
        param.put("assistantId", sseEventParams.getQuestionMessage().getAgentId());
        param.put("conversationId", sseEventParams.getQuestionMessage().getConversationId());
        JSONObject message = new JSONObject().fluentPut("messageId", sseEventParams.getQuestionMessage().getMessageId()).fluentPut("sectionId", sseEventParams.getQuestionMessage().getSectionId());
        param.put("message", message);
        String url = envProperties.getAtzUri() + DATA_SCENE;
        String token = sseEventParams.getUser().getToken();

        String language = sseEventParams.getLanguage();

        // The listener receives flowMap as well as the event data service, so stream events can
        // drive the flow that the composite path started.
        EventSourceListener sseListener = new DataEventSourceListener(sseEventParams, sseEventDataService, flowMap);
        log.info("DataSceneService.executeSse param:{}", JSONUtil.toJsonStr(param));
        // Execute functions are looked up per tenant of the requesting user.
        EventStreamClient.executeSSE(url, null, token, sseListener, param, language, getExecuteFunctions(sseEventParams.getUser().getTenantId()));

    }

}
