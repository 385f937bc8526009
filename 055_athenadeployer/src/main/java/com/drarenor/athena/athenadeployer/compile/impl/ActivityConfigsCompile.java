/*
 * Compiles activityConfigs for one application from designer files into athena
 * knowledgegraphSystem output and, in compare mode, checks them against the kgsys runtime Mongo
 * store. Files are read as ActivityConfigs beans, merged with extend-field data under the
 * activity-configs scene, and written as one file per code. compileAndCompare converts the beans
 * to JSON for saveDiff, then diffs each merged config against the runtime document with the same
 * code. It writes the result to the knowledgegraphSystem_publish folder. The no-argument doCompile
 * does nothing.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.ActivityConfigs;
import com.drarenor.athena.constant.SceneCodeEnum;
import com.drarenor.athena.athenadeployer.service.ExtendFieldDataService;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.utils.BatchFileDataIntegrationUtils;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component("ActivityConfigsCompile")
@Slf4j
public class ActivityConfigsCompile extends AbstractDataCompile implements DesignerDataCompile {
    @Autowired
    BatchFileDataIntegrationUtils batchFileDataIntegrationUtils;

    @Autowired
    private ExtendFieldDataService extendFieldDataService;

    /**
     * This class's own reference to the kgsys store; the base class keeps its copy private, so
     * runtime activityConfigs are read through this one.
     */
    @Autowired(required = false)
    @Qualifier("kgsysMongoTemplate")
    private MongoTemplate kgsysMongoTemplate;

    @Autowired
    private JsonDiffService jsonDiffService;
    @Override
    public void doCompile() {

    }

    /**
     * Writes merged output with no runtime comparison and no diff records.
     */
    @Override
    public void doCompile(String applicationCode) {

        String path = String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "knowledgegraphSystem", "activityConfigs");
        List<ActivityConfigs> acList = FileUtils.readAllObjectFromFilePath(String.format(path), ActivityConfigs.class);
        for (ActivityConfigs ac : acList) {
            Object composeData = extendFieldDataService.combineWithExtendFieldData(ac.getCode(), null, SceneCodeEnum.KGSYSACTIVITYCONFIGS.getValue(), ac, applicationCode);
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "knowledgegraphSystem", "activityConfigs", ac.getCode()), composeData);
        }
    }

    @Override
    public void compileAndCompare(String applicationCode) {
        String path = String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "knowledgegraphSystem", "activityConfigs");
        List<ActivityConfigs> acList = FileUtils.readAllObjectFromFilePath(String.format(path), ActivityConfigs.class);
        Query query = Query.query(Criteria.where("application").is(getApplicationByAppCode(applicationCode)));
        List<JSONObject> runtimeEntityList = kgsysMongoTemplate.find(query, JSONObject.class, "activityConfigs");
        // Beans are turned into JSON objects so saveDiff can read the code field by name on both
        // sides; this records codes found only at runtime.
        saveDiff(runtimeEntityList,bean2JSONObject(acList),applicationCode,"activityConfigs","code");
        // The merge runs before the runtime lookup because both the diff and the publish file use
        // the merged object.
        for (ActivityConfigs ac : acList) {
            Object composeData = extendFieldDataService.combineWithExtendFieldData(ac.getCode(), null, SceneCodeEnum.KGSYSACTIVITYCONFIGS.getValue(), ac, applicationCode);
            // The first runtime document with an equal code is the match; any later duplicates are
            // ignored.
            JSONObject runtimeEntity = runtimeEntityList.stream().filter(item->ac.getCode().equals(item.getString("code"))).findFirst().orElse(null);
            if(runtimeEntity == null){
                log.info("在运行态找不到对应的实体:{}",ac.getCode());
            }else {
                // Every field removed here is never reported as a difference. Adding a field to
                // this list hides it from the diff, and removing one from the list exposes it.
                runtimeEntity.remove("_id");
                runtimeEntity.remove("_class");
                runtimeEntity.remove("milestone");
                runtimeEntity.remove("athena_namespace");
                runtimeEntity.remove("emergency");
                runtimeEntity.remove("sequence");
                runtimeEntity.remove("executeType");
                runtimeEntity.remove("category");
                runtimeEntity.remove("pattern");
                runtimeEntity.remove("showFlow");
                runtimeEntity.remove("approveType");
                runtimeEntity.remove("startApproveActivity");
                runtimeEntity.remove("approves");
                runtimeEntity.remove("approve");
                runtimeEntity.remove("messages");
                runtimeEntity.remove("expectedDuration");
                runtimeEntity.remove("groupDispatchType");
                runtimeEntity.remove("assignAble");
                runtimeEntity.remove("tenantId");
                runtimeEntity.remove("assistant");
                runtimeEntity.remove("startApproveActivityName");
                runtimeEntity.remove("assignConfig");
                jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(composeData),"activityConfigs",applicationCode,"transferCompare");
            }
            // Written for every design config, matched or not.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "/%s/mongo/%s/%s/%s.json", applicationCode, "knowledgegraphSystem_publish", "activityConfigs", ac.getCode()), composeData);
        }
    }
}
