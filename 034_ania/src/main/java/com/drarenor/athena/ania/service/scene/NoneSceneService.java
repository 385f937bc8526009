/*
 * Answers when no scene can run, using scene type 88. After sending a completed scene_action
 * event, it picks one of three replies. If an AI message already exists, it is resent. If scenes
 * were identified, a no-permission notice names the first one. Otherwise the large-model
 * introducer is asked, with a fixed apology as fallback. success is set only in the first two
 * branches, and finally passes it to stop.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.helper.MicrosoftHelper;
import com.drarenor.athena.ania.knowledge.server.IntroducerComponent;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoneSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(NoneSceneService.class);

    @Autowired
    private IntroducerComponent introducerComponent;

    @Autowired
    private MicrosoftHelper microsoftHelper;

    @Resource
    private KmHelper kmHelper;

    public NoneSceneService() {
        super(88);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        boolean success = false;
        try{
            //告知前端应用查询完毕
            Map<String, Object> answerData = ImmutableMap.of("msg_type", "scene_action",
                    "scene_type", 88);
            //查询完毕处理
            SseEventlEnum.SseEventDataTypeEnum verbose = SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
            EventData sceneActionEventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(),
                    verbose.getType(), null, JSON.toJSONString(answerData));
            sendEventData(sseEventParam, sceneActionEventData);
            //是否已经回答了一段话
            if(StringUtils.isNotBlank(sseEventParam.getAiMsg())){
                success = true;
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                        SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                        SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                        sseEventParam.getAiMsg());
                sendEventData(sseEventParam,eventData);
                //识别到一个场景时，提示用户没有权限。
            }else if(CollectionUtils.isNotEmpty(sseEventParam.getIdentifyAllScenes())){
                // Only the first identified scene is named in the no-permission message.
                AssistantScene assistantScene = sseEventParam.getIdentifyAllScenes().get(0);
                String applicationName;
                //知识库场景
                if(Objects.equals(2,assistantScene.getType())){
                    String type = MapUtils.getString(assistantScene.getKnowledgeBase(), "type");
                    if ("private".equals(type)) {
                        applicationName = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "私有知识库" : "私有知識庫";
                    } else {
                        applicationName = assistantScene.getSceneName(sseEventParam.getLanguage());
                    }
                    //根据应用编号查询应用名称
                }else if(Objects.equals(1,assistantScene.getType())){
                    // Type 1 scenes look up the application by the code under "application" for
                    // the user's tenant.
                    String application = assistantScene.getDataMetric().getString("application");
                    JSONObject response = kmHelper.applicationByCode(application, sseEventParam.getUser().getTenantId());
                    //程序默认值
                    applicationName = assistantScene.getSceneName(sseEventParam.getLanguage());
                    // The localized name is read from lang.name by language key, falling back to
                    // the scene name when that key is absent. A non-empty response without "lang"
                    // throws here, and stop then runs with success still false.
                    if(null != response && !response.isEmpty()){
                        JSONObject lang = response.getJSONObject("lang");
                        JSONObject name = lang.getJSONObject("name");
                        applicationName = MapUtils.getString(name, sseEventParam.getLanguage(),applicationName);
                    }
                }
                //使用助理名称
                else if (Objects.equals(3, assistantScene.getType())) {
                    // Type 3 scenes show the assistant's name; any other type shows the scene
                    // name.
                    applicationName = sseEventParam.getAssistant().getAssistantName(sseEventParam.getLanguage());
                }
                //其余场景使用场景名称
                else{
                    applicationName = assistantScene.getSceneName(sseEventParam.getLanguage());
                }

                success = true;
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                        SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                        SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                        buildMsg(applicationName, sseEventParam.getLanguage()));
                sendEventData(sseEventParam,eventData);
            }else {
                //是否走大模型助手识别
                JSONObject jsonObject = introducerComponent.introducerLargeModel(sseEventParam);
                String msg;
                // A sendMsg command with non-blank msg is used as is for Chinese and translated by
                // microsoftHelper with the user's token otherwise. A blank msg or any other
                // command gives the apology in simplified or traditional Chinese.
                if("sendMsg".equals(jsonObject.getString("command"))){
                     msg = jsonObject.getString("msg");
                    if(StringUtils.isBlank(msg)){
                        msg = LocalsEnum.isCn(sseEventParam.getLanguage()) ?
                                "抱歉，没有识别到对应的意图。" :
                                "抱歉，沒有識別到對應的意圖。";
                    }else{
                        msg =   LocalsEnum.isCn(sseEventParam.getLanguage())   ?
                                msg :
                                microsoftHelper.translateText(msg,true,sseEventParam.getUser().getToken()) ;
                    }
                }else {
                    msg = LocalsEnum.isCn(sseEventParam.getLanguage()) ?
                            "抱歉，没有识别到对应的意图。" :
                            "抱歉，沒有識別到對應的意圖。";
                }
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                        SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                        SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), msg);
                sendEventData(sseEventParam,eventData);
            }
        }catch (Exception ex){
            log.error("NoneSceneService.intentRequestAction is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),ex);
        }finally {
            try {
                // stop has its own try so that a failure while stopping is logged instead of
                // escaping the finally block.
                stop(sseEventParam, success);
            } catch (Exception ex2) {
                log.error("stopIntentRequest is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), ex2);
            }
        }

    }


    /**
     * Only the text after the bracketed name depends on language. For "Sales" in Chinese this
     * gives "抱歉,【Sales】没有权限。请联系管理员".
     */
    private String buildMsg(String applicationName, String language) {
        return "抱歉,【" + applicationName + (LocalsEnum.isCn(language) ? "】没有权限。请联系管理员" : "】沒有權限。請聯係管理員");
    }

}
