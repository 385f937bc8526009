/*
 * Turns the action metadata of an execution rule into ActionParam objects and ParamElement trees
 * held in the local context. For each entry of actionMetadatas it builds an ActionParam carrying
 * the shared standardParameterMapping, an optional querySchema and aggregation, a rendered schema
 * for MICRO_TRANS actions and the apiMeta elements. It registers that ActionParam and then walks
 * the request parameters and response data. analysisParameter is the common recursive step: it
 * registers one element under actionId.$.name or below its parent, and it descends into the fields
 * of OBJECT parameters.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.enumtype.ActionTypeEnum;
import com.drarenor.athena.executionengine.enumtype.ValueTypeEnum;
import com.drarenor.athena.executionengine.model.ParamElement;
import com.drarenor.athena.executionengine.service.facade.analyzer.AbstractAnalyzerBase;
import com.drarenor.athena.executionengine.service.facade.template.ITransSchemaCreator;
import com.drarenor.athena.executionengine.util.AnalysisUtils;
import com.drarenor.athena.executionengine.util.ReplaceUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("engineMetadataAnalyzer")
public class MetadataAnalyzer extends AbstractAnalyzerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataAnalyzer.class);

    @Autowired
    private ITransSchemaCreator transSchemaCreator;

    @Override
    protected void analysisHandler(JSONObject executionRule) {
        // A null or empty rule, or one without metadata entries, leaves the context unchanged.
        if (MapUtils.isEmpty(executionRule)) {
            return;
        }
        JSONArray metadatas = executionRule.getJSONArray("actionMetadatas");
        JSONObject standardParameterMapping = executionRule.getJSONObject("standardParameterMapping");
        if (CollectionUtils.isEmpty(metadatas)) {
            LOGGER.warn("没有需要分析的metadatas");
            return;
        }
        analysisActionMetaParam(metadatas, standardParameterMapping);
    }

    private void analysisActionMetaParam(JSONArray metadatas, JSONObject standardParameterMapping) {
        //metadatas
        for (int i = 0; i < metadatas.size(); i++) {
            JSONObject metaDataObj = metadatas.getJSONObject(i);
            String actionType = metaDataObj.getString("type");
            // The enum resolved from type supplies the class name stored on the ActionParam.
            ActionTypeEnum typeEnum = ActionTypeEnum.getEnumByType(actionType);
            String actionId = metaDataObj.getString("actionId");
            ActionParam actionParam = new ActionParam(actionId, typeEnum.getClassName(), actionType, metaDataObj);
            actionParam.setStandardParameterMapping(standardParameterMapping);

            // Only the first entry of microTrans is used to build the schema.
            if (metaDataObj.containsKey("type") && "MICRO_TRANS".equals(metaDataObj.get("type").toString())) {
                JSONArray microTransList = metaDataObj.getJSONArray("microTrans");
                JSONObject microTransSchema = createTransSchema(microTransList);
                actionParam.setMicroTrans(microTransSchema);
            }

            if (metaDataObj.get("apiMeta") != null) {
                JSONArray apiMeta = metaDataObj.getJSONArray("apiMeta");
                // Each top-level apiMeta entry is registered together with its nested fields, and
                // the top-level elements are collected in input order.
                List<ParamElement> paramElements = analyseApiMeta(actionId, apiMeta);
                actionParam.setApiMeta(paramElements);
            }

            JSONObject querySchema = metaDataObj.getJSONObject("querySchema");
            if(querySchema != null){
                actionParam.setQuerySchema(querySchema);
            }
            JSONObject aggregation = metaDataObj.getJSONObject("aggregation");
            if(aggregation != null){
                actionParam.setAggregation(aggregation);
            }
            // The ActionParam is registered before its request elements are added to it.
            getLocalContext().addActionParam(actionParam);
            //request params
            analysisReqMetaDatas(metaDataObj, actionParam);
            //response param
            analysisRespMetaDatas(metaDataObj);
        }
    }

    private List<ParamElement> analyseApiMeta(String actionId, JSONArray apiMeta) {
        List<ParamElement> paramElements = new ArrayList<>();
        for (int i = 0; i < apiMeta.size(); i++) {
            JSONObject param = apiMeta.getJSONObject(i);
            analysisParameter(param, actionId, null, null);
            // The lookup path matches the top-level path that analysisParameter builds for a
            // parameter with no parent, so it retrieves the element just registered.
            String path = AnalysisUtils.concatByDot(actionId, "$", param.getString("data_name"));
            ParamElement element = getLocalContext().getParamElement(path);
            paramElements.add(element);
        }
        return paramElements;
    }

    private void analysisReqMetaDatas(JSONObject metadata, ActionParam actionParam) {
        String actionId = metadata.getString("actionId");
        JSONObject requestObj = metadata.getJSONObject("request");
        if (MapUtils.isEmpty(requestObj)) {
            return;
        }
        //parameters
        JSONArray parameters = requestObj.getJSONArray("parameters");
        if (CollectionUtils.isEmpty(parameters)) {
            return;
        }
        for (int i = 0; i < parameters.size(); i++) {
            JSONObject param = parameters.getJSONObject(i);
            analysisParameter(param, actionId, null, null);
            String path = AnalysisUtils.concatByDot(actionId, "$", param.getString("data_name"));
            ParamElement element = getLocalContext().getParamElement(path);
            // A parameter whose element is not found is left out of the request list.
            if(null!=element) {
                actionParam.getRequestParams().add(element);
            }
        }
    }

    private void analysisRespMetaDatas(JSONObject metadata) {
        String actionId = metadata.getString("actionId");
        JSONObject respObject = metadata.getJSONObject("response");
        if (MapUtils.isEmpty(respObject)) {
            return;
        }

        //data
        JSONObject parameter = respObject.getJSONObject("data");
        if (MapUtils.isEmpty(parameter)) {
            return;
        }
        // Response data is a single parameter tree. Its elements are only registered in the
        // context and are not attached to the ActionParam.
        analysisParameter(parameter, actionId, null, null);
    }

    /**
     * parentElement and children are null for a top-level parameter. For a nested field, children
     * is the parent's child list and receives the new element.
     */
    private void analysisParameter(JSONObject param, String actionId,
                                   ParamElement parentElement, List<ParamElement> children) {
        ParamElement paramElement = new ParamElement();
        paramElement.setActionId(actionId);
        paramElement.setParentElement(parentElement);
        paramElement.setParamName(param.getString("data_name"));
        paramElement.setValueType(ValueTypeEnum.getEnumByType(param.getString("data_type")));
        // Absent is_array, is_datakey and required flags default to false.
        paramElement.setArray(Optional.ofNullable(param.getBoolean("is_array")).orElse(false));
        paramElement.setIsDataKey(Optional.ofNullable(param.getBoolean("is_datakey")).orElse(false));
        paramElement.setIsRequired(Optional.ofNullable(param.getBoolean("required")).orElse(false));
        if (null != children) {
            children.add(paramElement);
        }
        // A parent with a non-blank path prefixes the name. Otherwise actionId, "$" and the name
        // are joined by concatByDot, so actionId "A1" with name "order" gives "A1.$.order", and a
        // field "id" under it gives "A1.$.order.id".
        String elementPath = Optional.ofNullable(parentElement)
                .filter(parent -> StringUtils.isNotBlank(parent.getParamPath()))
                .map(parent -> AnalysisUtils.concatByDot(parent.getParamPath(), paramElement.getParamName()))
                .orElse(AnalysisUtils.concatByDot(actionId, "$", paramElement.getParamName()));
        paramElement.setParamPath(elementPath);

        //设置入参JSONPath
        String parentJsonPath = "$";
        if (null != parentElement) {
            parentJsonPath = parentElement.getElementJsonPath();
            if (parentElement.getArray()) {
                parentJsonPath = StringUtils.join(parentJsonPath, "[*]");
            }
        }
        paramElement.setElementJsonPath(parentJsonPath);
        if (StringUtils.isNotBlank(paramElement.getParamName())) {
            paramElement.setElementJsonPath(AnalysisUtils.concatByDot(parentJsonPath, paramElement.getParamName()));
        }
        getLocalContext().addParamElement(paramElement.getParamPath(), paramElement);
        JSONArray fields = param.getJSONArray("field");
        // Only OBJECT parameters with a non-empty field array get children. The child list is
        // attached before the recursion, so each child is appended to it as it is built.
        if (ValueTypeEnum.OBJECT.equals(paramElement.getValueType())
                && !CollectionUtils.isEmpty(fields)) {
            List<ParamElement> childList = Lists.newArrayList();
            paramElement.setChildElements(childList);
            for (int i = 0; i < fields.size(); i++) {
                JSONObject fieldObj = fields.getJSONObject(i);
                analysisParameter(fieldObj, actionId, paramElement, childList);
            }
            return;
        }
    }

    /**
     * The first microTrans entry gains distinctFields and is rendered through the template
     * creator. ReplaceUtils.replace is then applied to the entry and the template, and the result
     * is parsed as JSON. A parse failure is logged with both inputs and rethrown.
     */
    private JSONObject createTransSchema(JSONArray microTrans) {
        JSONObject micTrans = microTrans.getJSONObject(0);
        buildDistinctParam(micTrans);
        String template = transSchemaCreator.createTransSchemaByTemplate(micTrans);
        try {
            return JSONObject.parseObject(ReplaceUtils.replace(micTrans, template));
        } catch (Exception e) {
            LOGGER.error("micTrans定义转换失败,micTrans:{},template:{}", micTrans, template, e);
            throw e;
        }
    }

    private void buildDistinctParam(JSONObject micTrans) {
        String technique = micTrans.getString("technique");
        // The check is a substring search in this comma-joined list, so any technique text found
        // inside it passes. Other techniques return without adding distinctFields.
        if ("count,sum,average,min,max,group,variance,stddev,accSum"
                .indexOf(technique) == -1) return;
        JSONArray groupFields = Optional.ofNullable(micTrans.getJSONArray("groupFields"))
                .map(fields -> new JSONArray(new ArrayList<>(fields))).orElse(null);
        JSONArray statistics = micTrans.getJSONArray("statistics");
        // The statistic output names are appended to a copy of the groupFields array, which is
        // then stored as distinctFields.
        statistics.forEach(stat -> groupFields.add(((JSONObject) stat).getString("newField")));
        // For example, groupFields ["region"] with statistics [{"newField":"total"}] gives
        // distinctFields ["region","total"], while groupFields stays ["region"].
        micTrans.put("distinctFields", groupFields);
    }
}
