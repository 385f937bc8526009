/*
 * Merges a dynamic filter tree, given as a JSONObject or a Map, into the query schema's "filter"
 * by ANDing it with whatever filter is already there. convert normalizes the input, builds the
 * reversed showField mapping once, and hands both to processFilter, which recurses through
 * "children". At each comparison node, processFilter calls getLeftDto and getRightDto to resolve
 * the two sides and rewrites the left field through the mapping. A node that cannot be resolved
 * returns null and is dropped by its parent; if the root returns null, the query schema is left
 * unchanged.
 */
package com.drarenor.athena.executionengine.service.facade.schema.grammar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.dto.schema.LeftDto;
import com.drarenor.athena.executionengine.dto.schema.RightDto;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.model.action.FilterNode;
import com.drarenor.athena.executionengine.service.facade.schema.AbstractSchemaConvertor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class FilterConvertor extends AbstractSchemaConvertor {

    @Override
    public void convert(SchemaTransDto schemaTransDto) {
        // 如果没有filter的话，就直接为空了
        if(schemaTransDto.getDynamicSchema() == null){
            return;
        }
        JSONObject filterObj = null;
        if(schemaTransDto.getDynamicSchema() instanceof JSONObject) {
            filterObj = (JSONObject) schemaTransDto.getDynamicSchema();
        }else if(schemaTransDto.getDynamicSchema() instanceof Map) {
            filterObj = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getDynamicSchema()));
        }
        // Round-tripping through a JSON string turns the compute definitions into a JSONObject
        // whatever type getComputeObj returns, so getLeftDto can look calculate entries up by key.
        JSONObject computeObj = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getComputeObj()));
        JSONObject querySchema = schemaTransDto.getQuerySchema();
        // A dynamic schema that is neither a JSONObject nor a Map leaves filterObj null and also
        // stops here, as does an empty object.
        if(MapUtils.isEmpty(filterObj)){
            return;
        }
        //根据showField 获取 field字段的映射
        Map<String, String> mapping = getReversalShowFieldMapping(querySchema);

        FilterNode filterNode = processFilter(filterObj,computeObj,mapping);
        if(filterNode!=null){
            // The old and new filters become siblings under "and": an existing filter F and a
            // converted node N give {"logical":"and","children":[F,N]}. The schema is changed in
            // place, so callers see the new filter.
            JSONObject filter = new JSONObject();
            JSONArray children = new JSONArray();
            filter.put("logical", "and");
            filter.put("children", children);
            children.add(querySchema.getJSONObject("filter"));
            children.add(JSONObject.toJSON(filterNode));
            querySchema.put("filter",filter);
        }
    }

    /**
     * 将某个filter以及其下属的filter进行处理
     * @param filter
     * @param computeObj
     * @param mapping
     * @return
     */
    private FilterNode processFilter(JSONObject filter,JSONObject computeObj,Map<String, String> mapping) {
        //先对当前的filter进行一个转换
        FilterNode filterNode = new FilterNode();
        // logic is read before the comparison check but applied only at the children step, because
        // only a node with children needs it.
        String logic = filter.getString("logic");
        //logic字段只会存在于子内容大于2的情况，所以对于叶子节点所在的filter对象，就用不着对logic字段进行赋值了
        if(filter.size()>2){
            //从当前的filter(非子filter)中获取left对象
            LeftDto leftDto = getLeftDto(filter,computeObj);
            RightDto rightDto = getRightDto(filter,computeObj);
            //实际上不应该为空，这里容错下，不要将异常向上走了，否则整个schema接口的请求就会白费
            if(leftDto==null || rightDto==null){
                // Returning here also discards this node's children, because they are processed
                // only after the comparison succeeds.
                return null;
            }
            //先判断field是否能够顺利映射，不能映射的话，就不处理了
            if(!mapping.containsKey(leftDto.getLeftField())){
                return null;
            }
            filterNode.setLeftValue(mapping.get(leftDto.getLeftField()));
            // The raw operator is translated through FILTER_TYPE_COMPARISON_MAP, so an operator
            // missing from that map leaves the node's operator null.
            filterNode.setOperator(CommonConstant.FILTER_TYPE_COMPARISON_MAP.get(filter.getString("operator")));
            filterNode.setRightValue(rightDto.getRightValue());
            filterNode.setRightType(rightDto.getFilterRightType());
            //左边字段为函数，需要赋予给他对应的值，如fieldFunctionFlag，fieldFunctionType，functionParams,以支持后面数值相关的运算
            if(StringUtils.isNotEmpty(leftDto.getFunction())){
                filterNode.setFieldFunctionFlag(true);
                filterNode.setFieldFunctionType(leftDto.getFunction());
                filterNode.setFunctionParams(leftDto.getFunctionParams());
            }
        }
        //看是否有子
        if(CollectionUtils.isNotEmpty(filter.getJSONArray("children"))){
            // Children that fail to convert are skipped, so a group can come back with fewer
            // children than its input, or with none.
            filterNode.setLogical(logic);
            JSONArray children = filter.getJSONArray("children");
            for(int i=0;i< children.size();i++){
                JSONObject child = children.getJSONObject(i);
                FilterNode childNode = processFilter(child,computeObj,mapping);
                if(childNode!=null) {
                    filterNode.getChildren().add(childNode);
                }
            }
        }
        // A node with two or fewer keys and no children still comes back as an empty FilterNode
        // rather than null.
        return filterNode;
    }

    /**
     * 从filter(非子filter)中获取right右值对象
     * @param filter
     * @param computeObj
     * @return
     */
    private RightDto getRightDto(JSONObject filter, JSONObject computeObj) {
        // All entries in "right" are treated as one multi-value constant: only the first entry's
        // contentType is checked, then every entry's content is joined. For example, contents "a"
        // and "b" become "a,b" with type "const".
        JSONArray rights = filter.getJSONArray("right");
        if(CollectionUtils.isEmpty(rights)){
            return null;
        }
        // right 不支持同时存在calculate的。 只支持一个类型的存在
        JSONObject rightObj = rights.getJSONObject(0);

        JSONObject dataObject = rightObj.getJSONObject("dataObject");
        if(MapUtils.isEmpty(dataObject)){
            return null;
        }
        String contentType = dataObject.getString("contentType");
        if(!"const".equals(contentType)){
            return null;
        }
        //这里是只支持传入的是 常量类型，如果为计算类型的话，暂时不兼容，返回空
        //由过滤器下发的,如果为多选，则对应的类型也就是const的，只是值会有多个
        List<String> collect = rights.stream().map(item -> (JSONObject) item)
                .map(obj -> obj.getJSONObject("dataObject").getString("content")).collect(Collectors.toList());
        //将所有的值都按照,去进行连接
        String rightValue = collect.stream().collect(Collectors.joining(","));
        return new RightDto(rightValue,contentType);
    }

    /**
     * 从filter(非子filter)中获取leftDto左值，主要是依据calculate还是field来进行判定
     * 如果是calculate的话，就需要以content为主键，从computeObj中获取对应的calculate记录，并获取其参数params中第一个参数的字段field，以及第二个参数的contentType作为函数类型
     * @param filter
     * @param computeObj
     * @return
     */
    private LeftDto getLeftDto(JSONObject filter, JSONObject computeObj) {
        // A calculate left side is resolved through computeObj under its content key. From the
        // first compute entry, params[0].content becomes the field, params[1].contentType
        // (lowercased) becomes the function and params[1].content becomes the type. Any other
        // content type uses content directly as the field.
        JSONObject left = filter.getJSONObject("left");
        String contentType = left.getString("contentType");
        String content = left.getString("content");
        //字段为函数形式，需要映射出函数对应的形式
        if("calculate".equals(contentType)){
            JSONArray computeList = computeObj == null ? null : computeObj.getJSONArray(content);
            if(CollectionUtils.isEmpty(computeList)){
                return null;
            }
            JSONObject compute = computeList.getJSONObject(0);
            String field = compute.getJSONArray("params").getJSONObject(0).getString("content");
            String function = compute.getJSONArray("params").getJSONObject(1).getString("contentType");
            String type =  compute.getJSONArray("params").getJSONObject(1).getString("content");
            return new LeftDto(field,contentType,function.toLowerCase(),type);
        }else{
            return new LeftDto(content,contentType);
        }
    }
}
