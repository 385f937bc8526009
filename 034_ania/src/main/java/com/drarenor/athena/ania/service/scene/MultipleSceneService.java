/*
 * Handles a question matched to several intents. It tells the front end the scene action is
 * complete with scene_type 99, then caches the identified scene codes for the question. stop is
 * always called with true in finally, even when an earlier step threw.
 */
package com.drarenor.athena.ania.service.scene;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MultipleSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(MultipleSceneService.class);


    public MultipleSceneService() {
        super(MULTIPLE_INTENT);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try{
            //告知前端应用查询完毕
            Map<String, Object> answerData = ImmutableMap.of("msg_type", "scene_action",
                    "scene_type", 99);
            //查询完毕处理
            SseEventlEnum.SseEventDataTypeEnum verbose = SseEventlEnum.SseEventDataTypeEnum.VERBOSE;
            EventData sceneActionEventData = new EventData(SseEventlEnum.MESSAGE_COMPLETED.getEvent(),
                    verbose.getType(),null, JSON.toJSONString(answerData));
            sendEventData(sseEventParam, sceneActionEventData);

            //将识别出的场景code打上缓存
            String collect = sseEventParam.getIdentifyScenes().stream().map(AssistantScene::getCode).collect(Collectors.joining("_"));
            redisTemplate.opsForValue().set("ANIA_QUESTION_MULTIPLE_"+sseEventParam.getId(), collect, 1L, TimeUnit.HOURS);
        }catch (Exception ex){
            log.error("MultipleSceneService.intentRequestAction is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),ex);
        } finally {
            //直接调用结束方法
            stop(sseEventParam, true);
        }
    }
}
