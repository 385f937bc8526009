/*
 * Handles neo4j Activity nodes. Compile copies the application's designer neo4j/Activity folder
 * into the athena folder unchanged. Compare mode first checks the files against runtime activities
 * from RuntimeActivityRepository: runtime beans are converted to JSON for saveDiff, then each
 * design file is diffed with the runtime bean of the same code, and the folder is copied
 * afterwards.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.RuntimeActivity;
import com.drarenor.athena.athenadeployer.runtime.neo4j.repository.RuntimeActivityRepository;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ActivityNeo4jCompile")
@Slf4j
public class ActivityNeo4jCompile extends AbstractDataCompile implements DesignerDataCompile {
    /**
     * Optional injection; compare mode reads runtime activities through it.
     */
    @Autowired(required = false)
    private RuntimeActivityRepository runtimeActivityRepository;
    @Autowired
    private JsonDiffService jsonDiffService;
    @Override
    public void doCompile() {

    }

    @Override
    public void doCompile(String applicationCode) {
        String sourceFolder = Constant.DESIGNER_DATA_PATH + applicationCode + "/neo4j/Activity";
        String targerFolder = Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/Activity";

        // 复制文件夹
        FileUtils.copyFolder(sourceFolder, targerFolder);
    }

    @Override
    public void compileAndCompare(String applicationCode) {
        List<RuntimeActivity> runtimeEntityList = runtimeActivityRepository.findByApplication(getApplicationByAppCode(applicationCode));
        List<JSONObject> designEntityList = FileUtils.readAllObjectFromFilePath(Constant.DESIGNER_DATA_PATH + applicationCode + "/neo4j/Activity", JSONObject.class);
        saveDiff(bean2JSONObject(runtimeEntityList),designEntityList,applicationCode,"activity-neo4j","code");
        for (JSONObject designEntity : designEntityList) {
            String code = designEntity.getString("code");
            // Design-side graph fields are dropped here. Below, the runtime bean's actionLabels
            // and graphId are set to null, which fastjson omits by default when serializing, so
            // these fields stay out of the diff.
            designEntity.remove("isMigrate");
            designEntity.remove("labels");
            designEntity.remove("graphId");
            RuntimeActivity runtimeEntity = runtimeEntityList.stream().filter(item -> code.equals(item.getCode())).findFirst().orElse(null);
            if(runtimeEntity == null){
                log.info("在运行态找不到对应的实体:{}",code);
            }else {
                // This changes the runtime bean in memory only; this method writes nothing back to
                // neo4j.
                runtimeEntity.setActionLabels(null);
                runtimeEntity.setGraphId(null);
                jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(designEntity),"Activity",applicationCode,"transferCompare");
            }
        }
        // The copy runs after the comparison and copies the original files, so the fields removed
        // above are still present in the output.
        String sourceFolder = Constant.DESIGNER_DATA_PATH + applicationCode + "/neo4j/Activity";
        String targerFolder = Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/Activity";
        // 复制文件夹
        FileUtils.copyFolder(sourceFolder, targerFolder);
    }
}
