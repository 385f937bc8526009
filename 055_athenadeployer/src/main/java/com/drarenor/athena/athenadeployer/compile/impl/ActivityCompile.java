/*
 * Compiles datamap activities and flow graphs from designer files into the athena data folders
 * and, in compare mode, diffs them against the runtime datamap Mongo store. doCompile() runs a
 * batch integration for the test activity folder and copies flow graphs. doCompile(app) rewrites
 * each activity with extend-field data and copies flow graphs. compileAndCompare first records
 * runtime-only codes through saveDiff, then compares each design entity with its runtime match by
 * code through JsonDiffService. It writes the result to the datamap_publish folder whether or not
 * a match exists.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.constant.SceneCodeEnum;
import com.drarenor.athena.athenadeployer.service.ExtendFieldDataService;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.utils.BatchFileDataIntegrationUtils;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component("ActivityCompile")
@Slf4j
public class ActivityCompile extends AbstractDataCompile implements DesignerDataCompile {

    @Autowired
    BatchFileDataIntegrationUtils batchFileDataIntegrationUtils;

    /**
     * Runtime datamap store, read in compare mode for the activity and flowGraph collections.
     */
    @Autowired(required = false)
    @Qualifier("datamapMongoTemplate")
    private MongoTemplate datamapMongoTemplate;

    @Autowired
    private ExtendFieldDataService extendFieldDataService;

    @Autowired
    private JsonDiffService jsonDiffService;
    @Override
    public void doCompile() {
        //activity
        batchFileDataIntegrationUtils.batchFileDataIntegration(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/","mongo","test","activity"),
                String.format(Constant.ATHENA_DATA_PATH + "%s/%s/%s/","mongo","datamap","activity"),SceneCodeEnum.DATAMAPACTIVITY.getValue(),"");
        //flowGraph
        String sourceFolder = Constant.DESIGNER_DATA_PATH + "mongo//test/flowGraph";
        String targerFolder = Constant.ATHENA_DATA_PATH + "mongo//datamap/flowGraph";

        // 复制文件夹
        FileUtils.copyFolder(sourceFolder, targerFolder);
    }

    /**
     * Reads every activity JSON under the application's designer datamap/activity folder and
     * writes one merged file per activity code. It then copies the flowGraph folder unchanged.
     */
    @Override
    public void doCompile(String applicationCode) {
        //activity
        List<JSONObject> activitys = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/",applicationCode,"mongo","datamap","activity"), JSONObject.class);
        activitys.forEach(activity -> {
            String activityType = activity.getString("type");
            // Only esp and http activities get the header: existing headers are kept, an absent
            // headers object is created, and activities without config are left as they are.
            if("esp".equals(activityType)  || "http".equals(activityType) ){
                JSONObject config = activity.getJSONObject("config");
                if(config != null){
                    JSONObject headers  = config.getJSONObject("headers");
                    if(headers == null){
                        headers = new JSONObject();
                    }
                    // Written as the literal text shown, replacing any security-token header
                    // already present.
                    headers.put("security-token","$(_ActLatelySecurityToken)");
                    config.put("headers",headers);
                    activity.put("config",config);

                }
            }
            // Merges extend-field data under the datamap activity scene; the merged object, not
            // the raw activity, is what gets written.
            Object composeData = extendFieldDataService.combineWithExtendFieldData(activity.getString("code"), null, SceneCodeEnum.DATAMAPACTIVITY.getValue(), activity,applicationCode);
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/mongo/%s/%s/%s.json","datamap","activity",activity.get("code")),composeData);
        });
        //flowGraph
        String sourceFolder = Constant.DESIGNER_DATA_PATH + applicationCode+ "/mongo/datamap/flowGraph";
        String targerFolder = Constant.ATHENA_DATA_PATH + applicationCode+ "/mongo/datamap/flowGraph";

        // 复制文件夹
        FileUtils.copyFolder(sourceFolder, targerFolder);

    }

    @Override
    public void compileAndCompare(String applicationCode) {
        // Runtime documents are filtered by the application value resolved from the app code, not
        // by the app code itself.
        Query query = Query.query(Criteria.where("application").is(getApplicationByAppCode(applicationCode)));
        // activity
        List<JSONObject> runtimeEntityList = datamapMongoTemplate.find(query, JSONObject.class, "activity");
        List<JSONObject> activityList = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "activity"), JSONObject.class);
        // Runtime codes with no design file are logged to entityDiff before the per-entity
        // comparison.
        saveDiff(runtimeEntityList,activityList,applicationCode,"datamap-activity","code");
        for (JSONObject activity : activityList) {
            // Removing these before the merge keeps them out of both the diff input and the
            // published file.
            activity.remove("objectId");
            activity.remove("isMigrate");
            Object composeData = extendFieldDataService.combineWithExtendFieldData(activity.getString("code"), null, SceneCodeEnum.DATAMAPACTIVITY.getValue(), activity,applicationCode);
            String code = activity.getString("code");
            JSONObject runtimeEntity = runtimeEntityList.stream().filter(item->code.equals(item.getString("code"))).findFirst().orElse(null);
            if(runtimeEntity == null){
                log.info("在运行态找不到对应的实体:{}",code);
            }else {
                // These fields are dropped from the runtime copy before serializing, so they never
                // show up in the diff.
                runtimeEntity.remove("_id");
                runtimeEntity.remove("score");
                runtimeEntity.remove("_class");
                runtimeEntity.remove("athena_namespace");
                jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(composeData),"datamap-activity",applicationCode,"transferCompare");
            }
            // Written even when no runtime match exists, so the publish output covers every design
            // activity.
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "%s/%s/%s/%s/%s.json",applicationCode,"mongo","datamap_publish","activity",activity.getString("code")),composeData);
        }

        // flowGraph
        runtimeEntityList = datamapMongoTemplate.find(query, JSONObject.class, "flowGraph");
        List<JSONObject> flowGraphList = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "flowGraph"), JSONObject.class);
        // Diff records for graphs use the module label flowGraph, distinct from datamap-activity
        // above.
        saveDiff(runtimeEntityList,flowGraphList,applicationCode,"flowGraph","code");
        for (JSONObject flowGraph : flowGraphList) {
            flowGraph.remove("objectId");
            flowGraph.remove("isMigrate");
            String code = flowGraph.getString("code");
            JSONObject runtimeEntity = runtimeEntityList.stream().filter(item->code.equals(item.getString("code"))).findFirst().orElse(null);
            if(runtimeEntity == null){
                log.info("在运行态找不到对应的实体:{}",code);
            }else {
                runtimeEntity.remove("_id");
                runtimeEntity.remove("_class");
                runtimeEntity.remove("score");
                runtimeEntity.remove("athena_namespace");
                // 做一下简单convert 排除class包路径
                List<Object> nodes = ObjectUtils.isEmpty(runtimeEntity.get("nodes"))? new ArrayList<>():(List<Object>) runtimeEntity.get("nodes");
                List<Object> nodesNew = new ArrayList<>();
                nodes.forEach(node->{
                    JSONObject no = JSON.parseObject(JSON.toJSONString(node),JSONObject.class);
                    no.remove("_class");
                    nodesNew.add(no);
                });
                runtimeEntity.put("nodes",nodesNew);
                // Flow graphs are compared raw, without extend-field merging, and written to
                // publish as read apart from the two removed fields.
                jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(flowGraph),"flowGraph",applicationCode,"transferCompare");
            }
            FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + "%s/%s/%s/%s/%s.json",applicationCode,"mongo","datamap_publish","flowGraph",flowGraph.getString("code")),flowGraph);
        }

    }
}
