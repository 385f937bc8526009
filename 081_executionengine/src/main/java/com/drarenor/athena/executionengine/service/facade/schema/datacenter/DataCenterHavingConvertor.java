/*
 * Converts the having part of a dynamic schema into entries appended to the query schema's
 * havingFilters array. convert needs both a non-empty having object and compute definitions. It
 * then hands each top-level child to doConvert together with the parent's logic. doConvert
 * resolves the left side as a plain or aggregated field and the right side as a constant, and
 * appends one wrapper holding a single condition. Children whose sides cannot be resolved, or
 * whose right side is a calculated field, add nothing.
 */
package com.drarenor.athena.executionengine.service.facade.schema.datacenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.dto.schema.LeftDto;
import com.drarenor.athena.executionengine.dto.schema.RightDto;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.service.facade.schema.AbstractSchemaConvertor;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DataCenterHavingConvertor extends AbstractSchemaConvertor {

    //having支持的方法 AVG,SUM,COUNT,MAX,MIN
    private static final String SUPPORT_FUN = "AVG,SUM,COUNT,MAX,MIN";

    @Override
    public void convert(SchemaTransDto schemaTransDto) {
        if (schemaTransDto.getDynamicSchema() == null) {
            return;
        }
        JSONObject having = (JSONObject) schemaTransDto.getDynamicSchema();
        JSONObject computeObj = schemaTransDto.getComputeObj();
        // Without compute definitions nothing is converted, even when every condition uses plain
        // fields.
        if (MapUtils.isEmpty(having) || MapUtils.isEmpty(computeObj)) return;
        JSONObject mappingFields = (JSONObject) schemaTransDto.getReqData();
        //    AND OR的集合
        JSONArray children = having.getJSONArray("children");
        if (CollectionUtils.isEmpty(children)) return;
        String logic = having.getString("logic");
        // Each child becomes its own havingFilters entry tagged with the top-level logic, rather
        // than all children sharing one grouped entry.
        children.stream().forEach(child -> doConvert(schemaTransDto.getQuerySchema(), computeObj, (JSONObject) child, logic, mappingFields));
    }

    /**
     * Builds a wrapper {logic, children:[condition]}. The condition carries the mapped field, its
     * aggregator, the mapped operator, the right value and its type.
     */
    private void doConvert(JSONObject querySchema, JSONObject computeObj, JSONObject child, String logic, JSONObject mappingFields) {

        LeftDto leftDto = getLeftField(child, computeObj);
        String operate = child.getString("operator");
        RightDto rightDto = getRightField(child, computeObj);
        // Unresolvable sides leave the query schema unchanged.
        if (leftDto == null || rightDto == null) return;

        //右值为计算字段时不处理
        if (rightDto.getHavingRightType() == 1) return;

        JSONObject modelObj = new JSONObject();
        JSONArray children = new JSONArray();
        modelObj.put("logic", logic);
        modelObj.put("children", children);

        JSONObject childObj = new JSONObject();
        // The field is renamed through the request-data mapping; unmapped names give null.
        childObj.put("field", mappingFields.getString(leftDto.getLeftField()));

        JSONObject aggregator = new JSONObject();
        // The function is null for a plain field and lowercase for an aggregate, e.g. SUM becomes
        // sum.
        aggregator.put("function", leftDto.getFunction());
        aggregator.put("distinct", false);
        childObj.put("aggregator", aggregator);

        childObj.put("operator", CommonConstant.DATA_CENTER_FILTER_TYPE_COMPARISON_MAP.get(operate));

        // dataType is 0 for a constant, the only right type that gets this far.
        childObj.put("dataType", rightDto.getHavingRightType());

        childObj.put("data", rightDto.getRightValue());
        if (rightDto.getHavingRightType() == 0) {
            childObj.put("dataAggregator", null);
        } else {
            JSONObject dataAggregator = new JSONObject();
            dataAggregator.put("function", rightDto.getFunction());
            dataAggregator.put("distinct", false);
        }
        children.add(childObj);
        // querySchema must already hold a havingFilters array; a missing one throws a
        // NullPointerException.
        querySchema.getJSONArray("havingFilters").add(modelObj);
    }


    /**
     * A constant gives type 0 with its content. A calculated field gives type 1 with the first
     * param's content and its calFunction, but only when exactly one compute entry exists. Any
     * other type returns null.
     */
    private RightDto getRightField(JSONObject child, JSONObject computeObj) {

        JSONArray rights = child.getJSONArray("right");
        if (CollectionUtils.isEmpty(rights)) return null;
        JSONObject rightObj = rights.getJSONObject(0);
        JSONObject dataObject = rightObj.getJSONObject("dataObject");
        if (MapUtils.isEmpty(dataObject)) return null;
        String contentType = dataObject.getString("contentType");
        int rightDataType;
        String calFunction = null;
        String rightValue;
        if ("const".equals(contentType)) {
            rightDataType = 0;
            rightValue = dataObject.getString("content");
        } else if ("calculate".equals(contentType)) {
            rightDataType = 1;
            JSONArray computeList = computeObj.getJSONArray(dataObject.getString("content"));
            if(CollectionUtils.isEmpty(computeList)) return null;
            if (computeList.size() > 1) return null;
            JSONObject jsonObject = computeList.getJSONObject(0);
            rightValue = jsonObject.getJSONArray("params").getJSONObject(0).getString("content");
            calFunction = jsonObject.getString("calFunction");
        } else {
            return null;
        }
        return new RightDto(rightValue, calFunction, rightDataType);
    }

    /**
     * Accepts a plain field or a calculated field backed by exactly one compute entry; other
     * content types return null.
     */
    private LeftDto getLeftField(JSONObject child, JSONObject computeObj) {
        JSONObject left = child.getJSONObject("left");
        String contentType = left.getString("contentType");
        String leftField;
        String calFunction = null;
        if ("field".equals(contentType)) {
//          如果是字段类型
            leftField = left.getString("content");
        }else if ("calculate".equals(contentType)) {
//          如果是计算字段、则检查对应的计算表达式是否支持
            JSONArray computeList = computeObj.getJSONArray(left.getString("content"));
            if(CollectionUtils.isEmpty(computeList)) return null;
            if (computeList.size() > 1) return null;
            JSONObject jsonObject = computeList.getJSONObject(0);
            leftField = jsonObject.getJSONArray("params").getJSONObject(0).getString("content");
            calFunction = jsonObject.getString("calFunction");
        } else {
            return null;
        }

        // A non-blank function must be found in SUPPORT_FUN after uppercasing, by substring match,
        // so sum becomes SUM and passes while median is rejected.
        if (StringUtils.isNotBlank(calFunction)) {
            if (!SUPPORT_FUN.contains(calFunction.toUpperCase())) return null;
        }
        String function = calFunction == null ? null : calFunction.toLowerCase();
        // The content type is left empty, and the function is null for plain fields.
        return new LeftDto(leftField, "", function);
    }
}
