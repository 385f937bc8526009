/*
 * Hands data flow publishing to AgileDataPublish. Only the first publish entity is read: its key
 * must itself be a list of flow codes, and its extend params travel with them. An empty list goes
 * in as the other argument.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据流发布
 */
@Slf4j
@Service
public class DataFlowPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private AgileDataPublish agileDataPublish;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        List<Object> pkValueList = publishEntityList.stream().map(PublishEntity::getPkValue).collect(Collectors.toList());
        // The cast is unchecked. An empty entity list throws IndexOutOfBoundsException, and a
        // non-list key throws ClassCastException.
        List<Object> flowCodes = (List<Object>) pkValueList.get(0);
        Map<String, Object> extendParams = publishEntityList.get(0).getExtendParams();
        agileDataPublish.publish(customPublishParam, new ArrayList<>(), flowCodes, extendParams);
    }
}
