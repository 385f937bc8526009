/*
 * Shared helpers for the compile steps: mapping an app code to its application value through the
 * kgsys Mongo store, turning beans into JSON objects, and recording in the designer Mongo store
 * the runtime entity keys that have no design counterpart. The subclasses shown resolve the
 * application with getApplicationByAppCode, load runtime entities for it, convert beans with
 * bean2JSONObject where needed, and call saveDiff before their field-level comparison.
 */
package com.drarenor.athena.athenadeployer.compile;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public abstract class AbstractDataCompile {
    @Autowired(required = false)
    @Qualifier("designerMongoTemplate")
    private MongoTemplate designerMongoTemplate;
    @Autowired(required = false)
    @Qualifier("kgsysMongoTemplate")
    private MongoTemplate kgsysMongoTemplate;
    /**
     * Builds a key for each entity by reading each comma-separated field of primaryKey and joining
     * the values with commas. For example, primaryKey "code,version" on an entity with code A and
     * version 2 gives "A,2", and a missing field joins as "null". Only keys present at runtime but
     * absent from design produce records, one onlyInRuntime document each in entityDiff.
     */
    protected void saveDiff(List<JSONObject> runtimeEntityList ,List<JSONObject> designEntityList,String application,String module,String primaryKey){
        List<String> runtimeCodeList = runtimeEntityList.stream().map(runtimeEntity -> {
            String[] split = primaryKey.split(",");
            List<String> codeList = new ArrayList<>();
            for (String s : split) {
                codeList.add(runtimeEntity.getString(s));
            }
            return String.join(",",codeList);
        }).collect(Collectors.toList());
        List<String> designCodeList = designEntityList.stream().map(designEntity -> {
            String[] split = primaryKey.split(",");
            List<String> codeList = new ArrayList<>();
            for (String s : split) {
                codeList.add(designEntity.getString(s));
            }
            return String.join(",",codeList);
        }).collect(Collectors.toList());
        Collection<String> subtract = CollUtil.subtract(runtimeCodeList, designCodeList);
        // Taken once, so every record written by one call carries the same time.
        Date date = new Date();
        if(CollUtil.isNotEmpty(subtract)){
            for (String code : subtract) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",code);
                jsonObject.put("type","onlyInRuntime");
                jsonObject.put("module",module);
                jsonObject.put("primaryKey",primaryKey);
                jsonObject.put("application",application);
                jsonObject.put("time",date);
                jsonObject.put("from","transferCompare");
                designerMongoTemplate.save(jsonObject,"entityDiff");
            }
        }
    }

    /**
     * Copies each bean's properties into a new JSONObject, so beans can go through saveDiff's
     * field lookup by name like Mongo documents.
     */
    protected List<JSONObject> bean2JSONObject(List<?> beanList){
        List<JSONObject> jsonObjectList = beanList.stream().map(bean -> {
            Map<String, Object> map = BeanUtil.beanToMap(bean);
            JSONObject jsonObject = new JSONObject();
            map.forEach((k, v) -> {
                jsonObject.put(k, v);
            });
            return jsonObject;
        }).collect(Collectors.toList());
        return jsonObjectList;
    }

    /**
     * Returns the application field of the application document whose code equals appCode;
     * String.valueOf turns an absent field into "null".
     */
    public String getApplicationByAppCode(String appCode) {
        Query query = Query.query(Criteria.where("code").is(appCode));
        JSONObject application = kgsysMongoTemplate.findOne(query, JSONObject.class, "application");
        return String.valueOf(application.get("application"));
    }
}
