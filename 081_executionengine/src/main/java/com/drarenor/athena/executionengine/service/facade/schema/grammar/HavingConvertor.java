/*
 * Translates a dynamic having condition into entries appended to the query schema's
 * "havingFilters" array. convert normalizes the input, requires a non-empty having object, compute
 * definitions and "children", then calls doConvert for each top-level child with the parent's
 * logic. doConvert resolves the two sides through getLeftField and getRightField, rewrites field
 * names through the reversed showField mapping, and appends one {logic, children:[condition]}
 * group per converted child. Children that cannot be resolved are skipped without error.
 */
package com.drarenor.athena.executionengine.service.facade.schema.grammar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.dto.schema.LeftDto;
import com.drarenor.athena.executionengine.dto.schema.RightDto;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.service.facade.schema.AbstractSchemaConvertor;

import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class HavingConvertor extends AbstractSchemaConvertor {

    /**
     * Checked with String.contains against the uppercased function name, so a function passes when
     * its name appears anywhere in this comma-separated text.
     */
    private static final String SUPPORT_FUN = "AVG,SUM,COUNT,MAX,MIN";

    @Override
    public void convert(SchemaTransDto schemaTransDto) {
        if(schemaTransDto.getDynamicSchema() == null){
            return;
        }
        JSONObject having = null;
        if(schemaTransDto.getDynamicSchema() instanceof JSONObject) {
            having = (JSONObject) schemaTransDto.getDynamicSchema();
        }else if(schemaTransDto.getDynamicSchema() instanceof Map) {
            having = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getDynamicSchema()));
        }
        // The compute definitions must be non-empty even when every condition uses plain fields,
        // otherwise nothing is converted.
        JSONObject computeObj = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getComputeObj()));
        // 空的就直接跳过
        if(MapUtils.isEmpty(having) || MapUtils.isEmpty(computeObj)){
            return ;
        }
        // 一级的having中都会有children属性，为子的逻辑组合
        JSONArray children = having.getJSONArray("children");
        if(CollectionUtils.isEmpty(children)){
            return ;
        }
        String logic = having.getString("logic");
        // Only the first level of children is converted; each becomes its own group carrying the
        // parent's logic.
        children.stream().forEach(child->doConvert(schemaTransDto.getQuerySchema(),computeObj,(JSONObject) child,logic));
    }

    private void doConvert(JSONObject querySchema, JSONObject computeObj, JSONObject child,String logic){
        //左值
        LeftDto leftDto = getLeftField(child, computeObj);
        //操作符
        String operate = child.getString("operator");
        //右值
        RightDto rightDto = getRightField(child, computeObj);
        if(leftDto ==null || rightDto == null){
            return ;
        }
        // field进行映射转换
        Map<String, String> mapping = getReversalShowFieldMapping(querySchema);

        if(!mapping.containsKey(leftDto.getLeftField())){
            return ;
        }
        // A calculate right side (type 1) names a field, so it too must map to a schema field; a
        // constant (type 0) is not checked.
        if(rightDto.getHavingRightType() == 1 && !mapping.containsKey(rightDto.getRightValue())){
            return ;
        }
        // having的组装
        JSONObject modelObj = new JSONObject();
        JSONArray children = new JSONArray();
        modelObj.put("logic",logic);
        modelObj.put("children",children);
        JSONObject childObj = new JSONObject();
        childObj.put("field",mapping.get(leftDto.getLeftField()));
        JSONObject aggregator = new JSONObject();
        // The function is null when the left side is a plain field.
        aggregator.put("function",leftDto.getFunction());
        aggregator.put("distinct",false);
        childObj.put("aggregator",aggregator);
        //操作符
        childObj.put("operator",CommonConstant.FILTER_TYPE_COMPARISON_MAP.get(operate));
        childObj.put("dataType",rightDto.getHavingRightType());
        // For type 1 the showField name is translated to the mapped schema field; a constant is
        // written as it stands.
        childObj.put("data",rightDto.getHavingRightType() == 1 ? mapping.get(rightDto.getRightValue()) : rightDto.getRightValue());
        if(rightDto.getHavingRightType() == 0){
            childObj.put("dataAggregator",null);
        }else{
            JSONObject dataAggregator = new JSONObject();
            // The right function is passed as read from the compute entry, not lowercased like the
            // left one.
            dataAggregator.put("function",rightDto.getFunction());
            dataAggregator.put("distinct",false);
            childObj.put("dataAggregator",dataAggregator);
        }
        children.add(childObj);
        //更新 having
        querySchema.getJSONArray("havingFilters").add(modelObj);

    }

    /**
     * A const right side yields type 0 with its content as the value. A calculate right side
     * yields type 1 with the single compute entry's params[0].content and calFunction. Only the
     * first "right" entry is read, and the right calFunction is not checked against SUPPORT_FUN.
     */
    private RightDto getRightField(JSONObject child, JSONObject computeObj) {
        JSONArray rights = child.getJSONArray("right");
        if(CollectionUtils.isEmpty(rights)){
            return null;
        }
        JSONObject rightObj = rights.getJSONObject(0);
        JSONObject dataObject = rightObj.getJSONObject("dataObject");
        if(MapUtils.isEmpty(dataObject)){
            return null;
        }
        String rightValue = null;
        int rightDataType;
        String calFunction = null;
        String contentType = dataObject.getString("contentType");
        if("const".equals(contentType)){
            rightDataType = 0;
            rightValue = dataObject.getString("content");
        }else if("calculate".equals(contentType)){
            rightDataType = 1;
            JSONArray computeList = computeObj.getJSONArray(dataObject.getString("content"));
            if(CollectionUtils.isEmpty(computeList)){
                return null;
            }
            // A calculate reference with more than one compute entry cannot be expressed as a
            // single aggregate, so it is rejected.
            if(computeList.size() > 1){
                return null;
            }
            JSONObject jsonObject = computeList.getJSONObject(0);
            rightValue = jsonObject.getJSONArray("params").getJSONObject(0).getString("content");
            calFunction = jsonObject.getString("calFunction");
        }else{
            return null;
        }
        return new RightDto(rightValue,calFunction,rightDataType);
    }

    /**
     * A field left side carries no function. A calculate left side takes params[0].content and
     * calFunction from its single compute entry. Any other content type is rejected.
     */
    private LeftDto getLeftField(JSONObject child, JSONObject computeObj) {
        JSONObject left = child.getJSONObject("left");
        String contentType = left.getString("contentType");
        String leftField = null;
        String calFunction = null;
        if("field".equals(contentType)){
            leftField = left.getString("content");
        }else if("calculate".equals(contentType)){
            JSONArray computeList = computeObj.getJSONArray(left.getString("content"));
            if(CollectionUtils.isEmpty(computeList)){
                return null;
            }
            if(computeList.size() > 1){
                return null;
            }
            JSONObject jsonObject = computeList.getJSONObject(0);
            leftField = jsonObject.getJSONArray("params").getJSONObject(0).getString("content");
            calFunction = jsonObject.getString("calFunction");
        }else{
            return null;
        }
        // 如果 calFunction 不在 AVG,SUM,COUNT,MAX,MIN 之内的话 就直接返回null
        if(StringUtils.isNotBlank(calFunction) && !SUPPORT_FUN.contains(calFunction.toUpperCase())){
            return null;
        }
        String function = StringUtils.lowerCase(calFunction);
        return new LeftDto(leftField,StringUtils.EMPTY,function);
    }
}
