/*
 * Merges extension fields onto source design data. The extendFieldData documents are matched by
 * code and scene code. Their extendFields objects are laid over a JSON copy of the source.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.service.ExtendFieldDataService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 把扩展字段数据（extendFieldData 集合中同 code、同场景的 extendFields）合并到设计数据上
 */
@Service
public class ExtendFieldDataServiceImpl implements ExtendFieldDataService {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public Object combineWithExtendFieldData(String serviceId, String deployData, String appCode, Object sourceData, String serviceArea) {
        // The service id is matched against code and the app code against sceneCode.
        Query query = new Query(Criteria.where("code").is(serviceId).and("sceneCode").is(appCode));
        List<JSONObject> extendDataList = mongoTemplate.find(query, JSONObject.class, "extendFieldData");
        if (extendDataList.isEmpty()) {
            // When nothing matches, the original object is returned, not a copy.
            return sourceData;
        }
        // The JSON round trip gives a new JSONObject, so the source is not modified; it must
        // serialize to a JSON object.
        JSONObject composeData = JSON.parseObject(JSON.toJSONString(sourceData));
        for (JSONObject extendData : extendDataList) {
            JSONObject extendFields = extendData.getJSONObject("extendFields");
            if (extendFields != null) {
                // Top-level keys are replaced, not merged deeply, and later documents win. For
                // example, a source {a:1,b:{x:1}} with extension {b:{y:2}} gives {a:1,b:{y:2}}.
                composeData.putAll(extendFields);
            }
        }
        return composeData;
    }
}
