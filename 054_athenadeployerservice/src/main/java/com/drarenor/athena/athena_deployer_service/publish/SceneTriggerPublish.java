/*
 * Hands scene-trigger publishing to AgileDataPublish. It reads only the first publish entity: its
 * pkValue is taken as the list of scene codes and its extendParams "flowCodes" entry as the list
 * of flow codes. Both lists are passed on with the full parameters and the extend params.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SceneTriggerPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private AgileDataPublish agileDataPublish;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        // 只取发布列表中的第一个scene_trigger
        List<Object> pkValueList = publishEntityList.stream()
                .map(PublishEntity::getPkValue)
                .collect(Collectors.toList());
        // get(0) requires at least one entity. An empty list throws IndexOutOfBoundsException, and
        // any later entities are ignored.
        Map<String, Object> extendParams = publishEntityList.get(0).getExtendParams();
        log.info("SceneTriggerPublish.publishWithCompile.extendParams:{}", extendParams);

        // Unchecked casts: the first pkValue must itself be a List, or a ClassCastException
        // follows. A missing "flowCodes" entry is passed on as null.
        List<Object> sceneCodes = (List<Object>) pkValueList.get(0);
        List<Object> flowCodes = (List<Object>) extendParams.get("flowCodes");

        agileDataPublish.publish(customPublishParam, sceneCodes, flowCodes, extendParams);
    }
}
