/*
 * Turns a nested filter tree from the dynamic schema into a DataCenterFilterNode tree and merges
 * it into the query schema's filter. convert reads the filter, the compute definitions and the
 * field mapping from the transfer object. processFilter then walks the tree recursively, using
 * getLeftDto and getRightDto to resolve each comparison. Left fields are renamed through the
 * request-data mapping and operators through a shared comparison map. The built tree is ANDed with
 * any filter the query schema already has.
 */
package com.drarenor.athena.executionengine.service.facade.schema.datacenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.dto.schema.LeftDto;
import com.drarenor.athena.executionengine.dto.schema.RightDto;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.model.action.DataCenterFilterNode;
import com.drarenor.athena.executionengine.service.facade.schema.AbstractSchemaConvertor;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DataCenterFilterConvertor extends AbstractSchemaConvertor {

    @Override
    public void convert(SchemaTransDto schemaTransDto) {
        if (schemaTransDto.getDynamicSchema() == null) {
            return;
        }
        JSONObject filterObj = (JSONObject) schemaTransDto.getDynamicSchema();
        JSONObject computeObj = schemaTransDto.getComputeObj();
        JSONObject querySchema = schemaTransDto.getQuerySchema();
        JSONObject mappingFields = (JSONObject) schemaTransDto.getReqData();
        // An empty filter object leaves the query schema unchanged.
        if (MapUtils.isEmpty(filterObj)) {
            return;
        }
        // A null result means the root comparison could not be resolved, so the query schema keeps
        // its old filter untouched.
        DataCenterFilterNode filterNode = processFilter(filterObj, computeObj, mappingFields);
        if (filterNode != null) {
            JSONObject filter = new JSONObject();
            JSONArray children = new JSONArray();
            filter.put("logical","and");
            filter.put("children",children);
            // An existing non-empty filter is kept as the first child so that both it and the new
            // tree must hold; querySchema must be non-null here.
            if(MapUtils.isNotEmpty(querySchema.getJSONObject("filter"))){
                children.add(querySchema.getJSONObject("filter"));
            }
            // toJSON turns the node bean into a JSON map so it can sit beside plain JSON children.
            children.add(JSONObject.toJSON(filterNode));
            querySchema.put("filter", filter);
        }
    }

    /**
     * Builds one node and, recursively, its children. Returns null when this node's own comparison
     * cannot be resolved, which drops the node together with its whole subtree.
     */
    private DataCenterFilterNode processFilter(JSONObject filter, JSONObject computeObj, JSONObject mappingFields) {

        DataCenterFilterNode filterNode = new DataCenterFilterNode();
        String logic = filter.getString("logic");
        // Only a node with more than two keys is read as a comparison; a node with two or fewer
        // keys, such as just logic and children, is treated as a pure group.
        if(filter.size()>2){ //条件存在
            LeftDto leftDto = getLeftDto(filter, computeObj);
            RightDto rightDto = getRightDto(filter, computeObj);
            if(leftDto == null || rightDto == null) return null;
            // The left field name is replaced by its mapped name; an unmapped field gives a null
            // left value.
            filterNode.setLeftValue(mappingFields.getString(leftDto.getLeftField()));
            filterNode.setOperator(CommonConstant.DATA_CENTER_FILTER_TYPE_COMPARISON_MAP.get(filter.getString("operator")));
            filterNode.setRightValue(rightDto.getRightValue());
            filterNode.setRightType(rightDto.getFilterRightType());
            // For a computed left field, the function and its parameters travel with the node.
            if(StringUtils.isNotEmpty(leftDto.getFunction())){
                filterNode.setFieldFunctionFlag(true);
                filterNode.setFieldFunctionType(leftDto.getFunction());
                filterNode.setFunctionParams(leftDto.getFunctionParams());
            }
        }
        // Logical is set only when children exist. Children that resolve to null are skipped, so a
        // group may end up with fewer children or none.
        if(CollectionUtils.isNotEmpty(filter.getJSONArray("children"))){ //含有children
            filterNode.setLogical(logic);
            JSONArray children = filter.getJSONArray("children");
            for (int i = 0; i < children.size(); i++) {
                JSONObject child = children.getJSONObject(i);
                DataCenterFilterNode childNode = processFilter(child, computeObj,mappingFields);
                if(childNode !=null)  filterNode.getChildren().add(childNode);
            }
        }
        return filterNode;
    }



    /**
     * Only constant right values are accepted, judged by the first entry alone; any other content
     * type returns null and drops the comparison.
     */
    private RightDto getRightDto(JSONObject filter, JSONObject computeObj) {
        JSONArray rights = filter.getJSONArray("right");
        if (CollectionUtils.isEmpty(rights)) return null;
        JSONObject rightObj = rights.getJSONObject(0);
        JSONObject dataObject = rightObj.getJSONObject("dataObject");
        if (MapUtils.isEmpty(dataObject)) return null;
        String contentType = dataObject.getString("contentType");
        //        目前只支持常量
        if (!"const".equals(contentType)) return null;

        // All right entries are joined with commas, so contents "10" and "20" give "10,20"; every
        // entry must carry a dataObject.
        List<String> collect = rights.stream().map(item -> (JSONObject) item)
                .map(obj -> obj.getJSONObject("dataObject").getString("content")).collect(Collectors.toList());
        String rightValue = collect.stream().collect(Collectors.joining(","));
        return new RightDto(rightValue, contentType);

    }

    /**
     * Resolves the left side; a calculated field is looked up in computeObj by its content key,
     * and only the first compute entry is used.
     */
    private LeftDto getLeftDto(JSONObject filter, JSONObject computeObj) {
        JSONObject left = filter.getJSONObject("left");
        String contentType = left.getString("contentType");
        String content = left.getString("content");
        //        计算字段的情况
        if ("calculate".equals(contentType)) {
            if (computeObj == null) return null;
            JSONArray computeList = computeObj.getJSONArray(content);
            if (CollectionUtils.isEmpty(computeList)) return null;
            JSONObject compute = computeList.getJSONObject(0);
            // The first param gives the source field, while the second gives the function in its
            // contentType and the function parameters in its content, so params needs at least two
            // entries.
            String field = compute.getJSONArray("params").getJSONObject(0).getString("content");
            String function = compute.getJSONArray("params").getJSONObject(1).getString("contentType");
            String type = compute.getJSONArray("params").getJSONObject(1).getString("content");
            return new LeftDto(field, contentType,function.toLowerCase(),type);
        } else {
            // Any other content type is passed through as given, with content as the field name.
            return new LeftDto(content, contentType);
        }
    }

}
