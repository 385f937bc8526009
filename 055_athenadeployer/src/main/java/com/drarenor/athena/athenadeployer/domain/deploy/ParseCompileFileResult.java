/*
 * Holds a set of parsed results as a mutable bean with no logic of its own. Lombok generates every
 * accessor, so callers fill it with chained setters and read fields back with getters. Each field
 * stays null until it is set.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Generated equals and hashCode cover every field, so two instances are equal only when all lists,
 * maps and objects match.
 */
@Data
@Accessors(chain = true)
public class ParseCompileFileResult {
    private List<String> cqlList;
    private List<BsonInfo> bsonInfoList;
    private List<JSONObject> pageDesignList;
    private List<JSONObject> adTemplateList;
    private List<JSONObject> ucAdTemplateList;
    /**
     * Because the values are sets, adding a value twice under one key keeps only one copy.
     */
    private Map<String, Set<String>> collectionInfo;
    private List<JSONObject> activityConfigList;
    private List<JSONObject> statementList;
    private List<JSONObject> dataEntryList;
    /**
     * As a Boolean object it can be true, false or null, and unboxing it while null throws
     * NullPointerException.
     */
    private Boolean allowCustomPublish;
    private JSONObject compileData;
    private List<JSONObject> modelDrivenList;
    private JSONObject espActionEnumKey;
    private List<JSONObject> kitAssignList;
    private List<JSONObject> startProjectList;
    private JSONObject application;
    private List<JSONObject> mobilePageDesignList;
    private List<JSONObject> synonymList;
    private List<JSONObject> standardParamsList;
    private List<JSONObject> triggerList;
    private List<JSONObject> classificationList;
    private List<JSONObject> nounKnowledgeList;
    private List<JSONObject> habitKnowledgeList;
    private List<JSONObject> dataViewList;
    private List<JSONObject> processList;
    private List<JSONObject> applicationConfigList;
    private List<JSONObject> assetConfigList;
    private List<JSONObject> assetConfigCollectList;
    private List<JSONObject> boardList;
    private List<JSONObject> datasetV2List;
    private String branch;
    private List<JSONObject> aimEventList;
    private List<JSONObject> aimSceneList;
    private JSONObject mobileDslCodes;
    private List<JSONObject> assetDefinitionList;
    private List<JSONObject> assetRelationList;

}
