/*
 * Adjusts the query schema's "dimensions" in place from a dynamic group-by list. For aggregation
 * queries (dataType 1), aggregatable dimensions not covered by a grouped field get defaultValue
 * "auto". Then, for grouped calculate entries whose compute definitions use DateFormat, the mapped
 * dimensions receive a dateGranularity. Non-aggregation queries only get the dateGranularity step,
 * through doComputeList. Group contents are turned into dimension "field" values through the
 * reversed showField mapping from getReversalShowFieldMapping.
 */
package com.drarenor.athena.executionengine.service.facade.schema.grammar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.dto.schema.DateFormatDto;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.service.facade.schema.AbstractSchemaConvertor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class GroupConvertor extends AbstractSchemaConvertor {

    /**
     * Compared against the schema's "dataType"; getIntValue yields 0 when that key is absent, so a
     * schema without it takes the non-aggregation path.
     */
    private static final int AGGREGATION_QUERY_TYPE = 1;

    @Override
    public void convert(SchemaTransDto schemaTransDto) {

        JSONObject querySchema = schemaTransDto.getQuerySchema();
        Object dynamicSchema = schemaTransDto.getDynamicSchema();
        int dataType = querySchema.getIntValue("dataType");
        //是否存在group字段，不存在的话，数据类型为聚合类型时，就直接将dimensions的defaultValue属性，赋值为auto，如果是非聚合类型的，就什么都不用做了；
        // 如果存在group字段的话，就需要分为聚合和非聚合，分别处理
        if(dynamicSchema == null){
            if(AGGREGATION_QUERY_TYPE==dataType){
                // A dimension counts as aggregatable unless its isEnableAggregate is exactly "N";
                // a missing flag also gets "auto".
                querySchema.getJSONArray("dimensions").stream().filter(o-> !"N".equals(((JSONObject) o).getString("isEnableAggregate"))).forEach(o-> ((JSONObject) o).put("defaultValue","auto"));
            }
            return ;
        }
        JSONArray groups = null;
        // A dynamic schema of any other type leaves groups null, and the aggregation path then
        // treats it like an empty list.
        if(dynamicSchema instanceof JSONArray) {
            groups = (JSONArray) dynamicSchema;
        }else if(dynamicSchema instanceof List) {
            groups = JSONArray.parseArray(JSONObject.toJSONString(schemaTransDto.getDynamicSchema()));
        }
        //若是非聚合，则直接做compute的运算即可
        if(AGGREGATION_QUERY_TYPE!=dataType){
            doComputeList(querySchema,groups,schemaTransDto);
            return;
        }
        //聚合类型下的处理
        // 首先是根据groups的值进行对非聚合属性dimensions的defaultValue属性进行赋值
        // groups为空时，全部赋值为auto
        // groups 非空时，groups的子中有field类型的才进行过滤
        //        具体为dimensions中isEnableAggregate不为N且字段不在groups中的，就赋值为auto
        if(CollectionUtils.isEmpty(groups)) {
            querySchema.getJSONArray("dimensions").stream().filter(o-> !"N".equals(((JSONObject) o).getString("isEnableAggregate"))).forEach(o-> ((JSONObject) o).put("defaultValue","auto"));
            return;
        }


        Map<String, String> mapping = getReversalShowFieldMapping(querySchema);
        //从groups中获取field字段，对于已经映射成功的，无需设置defaultValue属性
        boolean fieldMatch = groups.stream().map(o -> (JSONObject) o)
                .filter(item -> "field".equals(item.getString("contentType")))
                .anyMatch(item -> mapping.containsKey(item.getString("content")));
        //field包含映射的则不需要进行统一处理
        if(fieldMatch){
            // The map is keyed by the mapped dimension field. For example, mapping {"Sales
            // Date"->"order_date"} and a group with content "Sales Date" give {"order_date":"Sales
            // Date"}, so the order_date dimension keeps no defaultValue. Every group content is
            // collected, not only "field" entries. Two contents mapping to the same field make
            // toMap throw, because no merge function is given.
            Map<String, String> map = groups.stream().map(o -> (JSONObject) o)
                    .map(item -> item.getString("content"))
                    .filter(item -> mapping.get(item)!=null)
                    .collect(Collectors.toMap(item -> mapping.get(item), item -> item));
            //过滤掉groups中字段包含的dimensions即可
            querySchema.getJSONArray("dimensions").stream().filter(o-> !map.containsKey((((JSONObject) o).getString("field")))).filter(o-> !"N".equals(((JSONObject) o).getString("isEnableAggregate"))).forEach(o-> ((JSONObject) o).put("defaultValue","auto"));
        }else{
            //否则直接将全部都设置auto
            querySchema.getJSONArray("dimensions").stream().filter(o-> !"N".equals(((JSONObject) o).getString("isEnableAggregate"))).forEach(o-> ((JSONObject) o).put("defaultValue","auto"));
        }
        //从groups中筛选出计算类型的字段，进行转换处理
        List<JSONObject> calculateObj = groups.stream().map(o -> (JSONObject) o)
                .filter(item -> "calculate".equals(item.getString("contentType"))).collect(Collectors.toList());
        //没有计算的字段，则直接返回
        if(CollectionUtils.isEmpty(calculateObj)){
            return ;
        }

        // Reparsed into a JSONObject so each calculate group's content can be looked up as a key
        // holding its list of compute entries.
        JSONObject computeObj = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getComputeObj()));
        List<DateFormatDto> dateFormatDtos = new ArrayList<>();
        //每个calculate对应的function可能有多个，这里遍历取出日期格式化对应的计算参数，用于给dimensions绑定dateGranularity属性
        calculateObj.forEach(item->{
            String content = item.getString("content");
            JSONArray computeList = computeObj.getJSONArray(content);
            if(CollectionUtils.isEmpty(computeList)){
                return ;
            }
            computeList.forEach(o->{
                JSONObject computeItem = (JSONObject) o;
                String calFunction = computeItem.getString("calFunction");
                //进行日期转换，并记录下来本次的字段
                if("DateFormat".equals(calFunction)){
                    JSONArray params = computeItem.getJSONArray("params");
                    JSONObject fieldParam = params.getJSONObject(0);
                    JSONObject formatParam = params.getJSONObject(1);
                    String field = fieldParam.getString("content");
                    String format = formatParam.getString("content");
                    dateFormatDtos.add(new DateFormatDto(field,format));
                }
            });
        });
        //都没有找到日期格式化的字段，则直接返回
        if(CollectionUtils.isEmpty(dateFormatDtos)){
            return ;
        }

        //后面就是对dateGranularity去进行赋值了，首先判定是否字段是否能够映射到
        boolean calMatch = dateFormatDtos.stream().anyMatch(o -> mapping.containsKey(o.getField()));
        if(calMatch){
            //存在映射的场景
            Map<String, DateFormatDto> map = dateFormatDtos.stream()
                    .filter(item -> mapping.get(item.getField()) != null)
                    .collect(Collectors.toMap(item -> mapping.get(item.getField()), item -> item, (first, second) -> first));
            // Matching dimensions drop any "auto" defaultValue set above and get the format as
            // dateGranularity. When two DateFormat entries map to the same dimension, the merge
            // function keeps the first one.
            querySchema.getJSONArray("dimensions").stream().filter(o-> map.containsKey(((JSONObject) o).getString("field"))).forEach(o-> ((JSONObject) o).fluentRemove("defaultValue").fluentPut("dateGranularity",map.get(((JSONObject) o).getString("field")).getFormat() ));
            //groups的field中不包含映射的，则需要对剩余的全部设置auto，如果已经包含映射则已经在上面设置过了
            if(!fieldMatch){
                querySchema.getJSONArray("dimensions").stream().filter(o-> !map.containsKey((((JSONObject) o).getString("field")))).filter(o-> !"N".equals(((JSONObject) o).getString("isEnableAggregate"))).forEach(o-> ((JSONObject) o).put("defaultValue","auto"));
            }
        }
    }

    /**
     * Runs the same DateFormat extraction as the aggregation path but only adds dateGranularity,
     * leaving defaultValue untouched. The mapping is built only after at least one DateFormat
     * entry has been found.
     */
    private void doComputeList(JSONObject querySchema, JSONArray groups, SchemaTransDto schemaTransDto) {
        //从groups中筛选出计算类型的字段，进行转换处理
        List<JSONObject> calculateObj = groups.stream().map(o -> (JSONObject) o)
                .filter(item -> "calculate".equals(item.getString("contentType"))).collect(Collectors.toList());
        //没有计算的字段，则直接返回
        if(CollectionUtils.isEmpty(calculateObj)){
            return ;
        }

        JSONObject computeObj = JSONObject.parseObject(JSONObject.toJSONString(schemaTransDto.getComputeObj()));
        List<DateFormatDto> dateFormatDtos = new ArrayList<>();
        //每个calculate对应的function可能有多个，这里遍历取出日期格式化对应的计算参数，用于给dimensions绑定dateGranularity属性
        calculateObj.forEach(item->{
            String content = item.getString("content");
            JSONArray computeList = computeObj.getJSONArray(content);
            if(CollectionUtils.isEmpty(computeList)){
                return ;
            }
            computeList.forEach(o->{
                JSONObject computeItem = (JSONObject) o;
                String calFunction = computeItem.getString("calFunction");
                //进行日期转换，并记录下来本次的字段
                if("DateFormat".equals(calFunction)){
                    JSONArray params = computeItem.getJSONArray("params");
                    JSONObject fieldParam = params.getJSONObject(0);
                    JSONObject formatParam = params.getJSONObject(1);
                    String field = fieldParam.getString("content");
                    String format = formatParam.getString("content");
                    dateFormatDtos.add(new DateFormatDto(field,format));
                }
            });
        });
        //都没有找到日期格式化的字段，则直接返回
        if(CollectionUtils.isEmpty(dateFormatDtos)){
            return ;
        }
        Map<String, String> mapping = getReversalShowFieldMapping(querySchema);
        boolean calMatch = dateFormatDtos.stream().anyMatch(o -> mapping.containsKey(o.getField()));
        if(calMatch){
            //存在映射的场景
            Map<String, DateFormatDto> map = dateFormatDtos.stream()
                    .filter(item -> mapping.get(item.getField()) != null)
                    .collect(Collectors.toMap(item -> mapping.get(item.getField()), item -> item, (first, second) -> first));
            querySchema.getJSONArray("dimensions").stream().filter(o-> map.containsKey(((JSONObject) o).getString("field"))).forEach(o-> ((JSONObject) o).fluentPut("dateGranularity",map.get(((JSONObject) o).getString("field")).getFormat() ));
        }
    }
}
