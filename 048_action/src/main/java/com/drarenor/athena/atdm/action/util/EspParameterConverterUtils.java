/*
 * Turns flat submit-action parameter mappings plus a source data map into a nested request
 * parameter map. The public convert first builds a tree of Entity nodes keyed by the dot-separated
 * mapping names, with Field leaves on the entity of the second-to-last segment. The private
 * convert overloads then walk that tree against the data: top-level entities resolve their source
 * path in the data, and entities with detail children group rows and recurse once per group.
 * setFieldValue and parseActionParamValue produce each leaf value. Entity.groupKey is shared
 * mutable state that is written before each recursive call and read by the child grouping. combine
 * separately merges a second result map into the first in place.
 */
package com.drarenor.athena.atdm.action.util;

import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * 参数转换工具
 */
public class EspParameterConverterUtils {

    /**
     * Row key copied into an output row only when the source row carries it and the action has
     * combined post enabled.
     */
    private static final String DATA_STATUS_FLAG = "plat_data_flag";

    /**
     * Shared Spring conversion service used by setFieldValue for the stringToBooleanConverter and
     * stringToNumberConverter cases.
     */
    private static DefaultConversionService defaultConversionService = new DefaultConversionService();

    /**
     * 将原始数据和参数映射转换成目标对象
     * @param data
     * @param parameterMappings
     * @param action
     * @return
     */
    public static Map<String, Object> convert(Map<String,Object> data,
                                        List<ActionParameterMapping> parameterMappings,
                                        SubmitAction action){

        Map<String,Object> para = new HashMap<>();

        // An empty data map or an empty mapping list yields an empty map without building any
        // structure.
        if(data.size() == 0 || CollectionUtils.isEmpty(parameterMappings))
            return para;

        //1、建立参数映射需要的结构   name最长的就是最细的层次，以它为最大层次级
        Map<String, Entity> targetStruct = new HashMap<>();

        //按名称的层级深度排序，层级浅的在前
        parameterMappings.stream()
                .sorted((t0,t1)->{

                    // Depth is the segment count, so "a" sorts before "a.b.c". A list stream is
                    // ordered, so this sort is stable and equal depths keep list order. Because
                    // deeper mappings run later, their sourceEntity writes on shared entities are
                    // the last ones.
                    String[] t0NamePaths = t0.getName().split("\\.");
                    String[] t1NamePaths = t1.getName().split("\\.");

                    return (t0NamePaths.length- t1NamePaths.length);

                })
                .forEach(actionParameterMapping -> {

                    // A one-segment name maps straight to a top-level entity. Response and row
                    // types keep the whole value as the source path plus the converter. Constant
                    // and variable types store the value itself. Any other type leaves an entity
                    // with neither, which the second pass skips unless a deeper mapping later
                    // gives it a source.
                    String[] namePaths = actionParameterMapping.getName().split("\\.");

                    //单参数
                    if(namePaths.length == 1){

                        Entity entity = null;

                        if(!targetStruct.containsKey(namePaths[0])){
                            entity = new Entity();
                            entity.setName(namePaths[0]);
                            targetStruct.put(namePaths[0],entity);
                        }else{
                            entity = targetStruct.get(namePaths[0]);
                        }

                        if(entity != null){
                            if("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType()) || "DATA_ROW".equals(actionParameterMapping.getType())){
                                entity.setTypeConverter(actionParameterMapping.getTypeConverter());
                                entity.setSourceEntity(actionParameterMapping.getValue());
                            }else if("CONSTANT".equals(actionParameterMapping.getType())||"TM_VARIABLE".equals(actionParameterMapping.getType())){
                                entity.setValue(actionParameterMapping.getValue());
                                //配置为[]时传空数组
                                if("[]".equals(actionParameterMapping.getValue())){
                                    // The literal "[]" becomes an empty list, so the request
                                    // carries an array rather than the string.
                                    entity.setValue(new ArrayList<>());
                                }
                            }
                        }
                    }
                    else if(namePaths.length >1){

                        Entity entity = null;

                        // For the name "a.b.c", the loop reaches entity a at i=0 and its detail b
                        // at i=1. At i=2 it stays on b, so field c is added to b; fields always
                        // sit on the entity of the second-to-last segment.
                        for(int i = 0;i<namePaths.length;i++){


                            if(i == 0){

                                if(!targetStruct.containsKey(namePaths[0])){
                                    entity = new Entity();
                                    entity.setName(namePaths[0]);
                                    targetStruct.put(namePaths[0],entity);
                                }else{
                                    entity = targetStruct.get(namePaths[0]);
                                }
                            }else if(i < namePaths.length - 1){

                                // Middle segments descend into detail, creating a child on first
                                // sight so that mappings sharing a prefix share one node.
                                if(!entity.detail.containsKey(namePaths[i])){
                                    Entity detailEntity = new Entity();
                                    detailEntity.setName(namePaths[i]);
                                    entity.detail.put(namePaths[i],detailEntity);
                                    entity = detailEntity;
                                }else{
                                    entity = entity.detail.get(namePaths[i]);
                                }
                            }


                            if(entity != null){

                                if("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType()) ||
                                        "DATA_ROW".equals(actionParameterMapping.getType()) ||
                                        "ACTIVE_ROW".equals(actionParameterMapping.getType()) ||
                                        "TM_VARIABLE".equals(actionParameterMapping.getType())){
                                    // Each entity along the path gets only the first segment of
                                    // the value as its source; for example "resp.x.y" gives
                                    // "resp". This overwrites whatever an earlier mapping set.
                                    entity.setSourceEntity(actionParameterMapping.getValue().split("\\.")[0]);//取第一个
                                }

                                if(i == namePaths.length - 1){
                                    Field field = new Field();
                                    field.setActionParameterMapping(actionParameterMapping);
                                    field.setName(namePaths[i]);
                                    entity.getFields().add(field);
                                }


                            }


                        }

                    }


        });

        //2、根据数据来源 计算输出
        return convert(data,null,targetStruct,action);

    }

    /**
     * Resolves each top-level entity against the whole data map. Entities with no constant value
     * and no source path add no key to the result.
     */
    private static Map<String,Object> convert(Map<String,Object> data, Entity parent,Map<String, Entity> targetStruct,SubmitAction action){

        Map<String,Object> paras = new HashMap<>();

        targetStruct.entrySet().stream()
                .forEach(entry -> {

                    Entity entity = entry.getValue();

                    // Constant strings "true" and "false" become Boolean; other constants,
                    // including the empty list from "[]", pass through unchanged.
                    if(entity.getValue() != null){
                        if("true".equals(entity.getValue()) || "false".equals(entity.getValue())){
                            paras.put(entity.getName(),Boolean.valueOf(String.valueOf(entity.getValue())));
                        }else{
                            paras.put(entity.getName(),entity.getValue());
                        }

                    }else{

                        //获取数据值
                        if(entity.getSourceEntity() == null)
                            return;
                        String[] valuePaths = entity.getSourceEntity().split("\\.");

                        Map objectMap = data;
                        List dataList = new ArrayList<>();
                        //判断当前为数组
                        boolean isArray = false;
                        // Each source segment either descends into a nested map or, when it holds
                        // a List, captures that list without moving objectMap. isArray therefore
                        // reflects only the last segment. A missing segment sets objectMap to null
                        // and stops the walk.
                        for (String valuePath : valuePaths){
                            if(objectMap.get(valuePath) instanceof List){
                                dataList = (List) objectMap.get(valuePath);
                                isArray =  true;
                            }else{
                                objectMap = (Map) objectMap.get(valuePath);
                                isArray = false;
                                if(objectMap == null)
                                    break;
                            }
                        }

                        // Without fields the located value is passed whole. A list stays a list,
                        // objectToArrayConverter wraps a single map into a one-element list, and
                        // otherwise the map, possibly null, is put.
                        if(!(entity.getFields().size() != 0)){
                            //无字段映射
                            if(isArray){
                                //最后一层为数组，直接使用
                                paras.put(entity.getName(),dataList);
                            }else{
                                if("objectToArrayConverter".equals(entity.getTypeConverter())){
                                    dataList.add(objectMap);
                                    paras.put(entity.getName(),dataList);
                                }else{
                                    paras.put(entity.getName(),objectMap);
                                }
                            }
                        }
                        else{
                            //含子级  处理数据映射
                            if(!isArray && CollectionUtils.isEmpty(dataList) && MapUtils.isNotEmpty(objectMap)){
                                // A single object found at the source path is treated as one row,
                                // so the row loops below handle both shapes.
                                dataList.add(objectMap);
                            }

                            //具体来源数据转换
                            List paraItemValue = new ArrayList<>();

                            // The list is put before it is filled, so the key appears even when
                            // there are no rows.
                            paras.put(entity.getName(),paraItemValue);

                            // Leaf entity: one output row per source row, each holding only the
                            // fields that setFieldValue could set.
                            if(entity.detail.size() == 0){

                                for (Map stringObjectMap : (List<Map>)dataList){

                                    Map paraItemRowValue = new HashMap<>();

                                    for(Field field : entity.getFields()){
                                        setFieldValue(field, stringObjectMap, paraItemRowValue);
                                    }

                                    if(stringObjectMap.containsKey(DATA_STATUS_FLAG) && Boolean.TRUE.equals(action.getEnableCombinedPost())){
                                        paraItemRowValue.put(DATA_STATUS_FLAG , stringObjectMap.get(DATA_STATUS_FLAG));
                                    }

                                    paraItemValue.add(paraItemRowValue);
                                }
                            }
                            else{

                                //多条记录时，进行分组展开，对子项分别进行转换、动态组装
                                Map<String,List<Map<String,Object>>> groupData =  ((List<Map<String,Object>>)dataList).stream().collect(Collectors.groupingBy(item->{

                                    //找出分组键值 children拼接此前的id
                                    String key = "";
                                    // This overload is only called with a null parent, so keys
                                    // here start empty.
                                    if(parent != null)
                                        key =key + parent.getGroupKey();

                                    // The key appends, for each field, either the row value of a
                                    // GET_ACTION_RESPONSE field (looked up by the last segment of
                                    // its value) or a CONSTANT field's value, each followed by
                                    // "~~~~~". Fields id from "resp.id" and a constant "A" give
                                    // "7~~~~~A~~~~~" for row {id:7}.
                                    for(Field field : entity.getFields()){

                                        if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())){
                                            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");

                                            if(item.containsKey(namePaths[namePaths.length - 1]))
                                                key =key + item.get(namePaths[namePaths.length - 1]) + "~~~~~";
                                        }

                                        if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                                            key =key + field.getActionParameterMapping().getValue() + "~~~~~";
                                        }
                                    }

                                    return key;

                                }));

                                // groupingBy collects into a HashMap, so output rows follow the
                                // hash order of the keys rather than source order.
                                groupData.forEach((key,groupItem)->{

                                    //每组的第一个数据，但构造来源数据得构造为map
                                    Map paraItemRow = new HashMap<>();

                                    // Each group yields one output row whose field values come
                                    // from its first source row only.
                                    Map item = groupItem.get(0);

                                    for(Field field : entity.getFields()){
                                        setFieldValue(field, item, paraItemRow);
                                    }

                                    //加入主级
                                    paraItemValue.add(paraItemRow);
                                    //设置当前KEY
                                    entity.setGroupKey(key);
                                    //递归转换组内明细
                                    Map detailPara = convert(groupItem,entity,entity.detail);

                                    // The group key is stored on entity before the recursive call
                                    // because child grouping reads it through
                                    // parent.getGroupKey(). Each detail entity's list is then
                                    // merged into this row under the detail name.
                                    detailPara.forEach((itemKey,itemValue)->{

                                        paraItemRow.put(itemKey,itemValue);
                                    });
                                });

                            }


                        }

                    }


                });

        return paras;
    }

    /**
     * Mapping types other than the response, row and constant kinds handled here write nothing, so
     * the field is absent from the row rather than null.
     */
    private static void setFieldValue(Field field, Map<String, Object> stringObjectMap, Map<String, Object> paraItemRowValue) {
        if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType()) ||
                "DATA_ROW".equals(field.getActionParameterMapping().getType()) ||
                "ACTIVE_ROW".equals(field.getActionParameterMapping().getType())){

            // The path is the mapping value, such as "resp.addr.city", resolved against the
            // current row with its first segment skipped.
            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");

            paraItemRowValue.put(field.getName(), parseActionParamValue(stringObjectMap, namePaths));
        }

        if("CONSTANT".equals(field.getActionParameterMapping().getType()) || "ACTIVE_ROW_CONSTANT".equals(field.getActionParameterMapping().getType())){
            // Only the exact strings "true" and "false" become Boolean, and that happens before
            // any converter is considered.
            if("true".equals(field.getActionParameterMapping().getValue()) || "false".equals(field.getActionParameterMapping().getValue())){
                paraItemRowValue.put(field.getName(),Boolean.valueOf(field.getActionParameterMapping().getValue()));
            }else{
                Object paramValue = field.getActionParameterMapping().getValue();
                // Only boolean and int targets are converted; any other converter name keeps the
                // raw value.
                if(field.getActionParameterMapping().getTypeConverter() != null){
                    if("stringToBooleanConverter".equals(field.getActionParameterMapping().getTypeConverter())){
                        paramValue = defaultConversionService.convert(paramValue.toString(),boolean.class);
                    }else if("stringToNumberConverter".equals(field.getActionParameterMapping().getTypeConverter())){
                        paramValue = defaultConversionService.convert(paramValue.toString(),int.class);
                    }
                }
                //配置为[]时传空数组
                if(paramValue != null && "[]".equals(paramValue.toString())){
                    paramValue = new ArrayList<>();
                }
                paraItemRowValue.put(field.getName(),paramValue);
            }

        }
    }

    /**
     * 解析动作参数中的数据值，在json数据中获取
     *
     * @param map
     * @param paths 映射中的路径
     * @return
     */
    private static Object parseActionParamValue(Map map, String[] paths) {
        // Paths of one or two segments read the last segment directly from the row: "resp.id"
        // reads "id", and a bare "id" reads "id". Longer paths descend from index 1, since the
        // first segment names the source and is not a key in the row.
        if (paths.length <= 2) {
            return map.get(paths[paths.length - 1]);
        }
        return parseActionParamValue(map, paths, 1);
    }

    /**
     * 获取参数值
     *
     * @param map
     * @param paths
     * @param pathIndex path 中的当前节点对应的数据完整路径的索引
     * @return
     */
    private static Object parseActionParamValue(Map map, String[] paths,int pathIndex) {
        //当path的剩余节点 小于等于 1
        if ((pathIndex) >= (paths.length - 1)) {
            // At the last segment the value is returned whatever its type. For "resp.addr.city",
            // index 1 yields the addr map and index 2 returns its city.
            return map.get(paths[pathIndex]);
        }

        Object value = map.get(paths[pathIndex]);

        // A missing intermediate value, or one that is not a Map, ends the lookup with null.
        if(null == value)
            return null;

        if (value instanceof Map) {
            return parseActionParamValue((Map) value, paths, ++pathIndex);
        }

        return null;
    }

    /**
     * Converts detail entities against the rows of one parent group. Unlike the top-level
     * overload, it ignores constant values and source paths, always puts a list, copies no
     * plat_data_flag, and also counts DATA_ROW fields in the group key.
     */
    private static Map<String,Object> convert(List<Map<String,Object>> dataList, Entity parent, Map<String, Entity> targetStruct) {
        Map<String,Object> paras = new HashMap<>();

        targetStruct.entrySet().stream()
                .forEach(entry -> {

                    Entity entity = entry.getValue();

                    //含子级  处理数据映射
                    //具体来源数据转换
                    List paraItemValue = new ArrayList<>();

                    paras.put(entity.getName(),paraItemValue);

                    // Leaf detail: one output row per row of the group.
                    if(entity.detail.size() == 0){

                        for (Map stringObjectMap : dataList){

                            Map paraItemRowValue = new HashMap<>();

                            for(Field field : entity.getFields()){
                                setFieldValue(field, stringObjectMap, paraItemRowValue);
                            }

                            paraItemValue.add(paraItemRowValue);
                        }
                    }
                    else{

                        //多条记录时，进行分组展开，对子项分别进行转换、动态组装
                        Map<String,List<Map<String,Object>>> groupData =  dataList.stream().collect(Collectors.groupingBy(item->{

                            //找出分组键值 children拼接此前的id
                            String key = "";
                            // The parent's key, set just before this call, prefixes every child
                            // key. The combined key then passes further down through setGroupKey.
                            if(parent != null)
                                key =key + parent.getGroupKey();

                            for(Field field : entity.getFields()){

                                if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType()) ||
                                        "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                                    String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");

                                    if(item.containsKey(namePaths[namePaths.length - 1]))
                                        key =key + item.get(namePaths[namePaths.length - 1]) + "~~~~~";
                                }

                                if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                                    key =key + field.getActionParameterMapping().getValue() + "~~~~~";
                                }
                            }

                            return key;

                        }));

                        // As at the top level, each group gives one output row built from its
                        // first row, groups come in hash order, and deeper levels recurse after
                        // the group key is set.
                        groupData.forEach((key,groupItem)->{

                            //每组的第一个数据，但构造来源数据得构造为map
                            Map paraItemRow = new HashMap<>();

                            Map item = groupItem.get(0);

                            for(Field field : entity.getFields()){
                                setFieldValue(field, item, paraItemRow);
                            }

                            //加入主级
                            paraItemValue.add(paraItemRow);
                            //设置当前KEY
                            entity.setGroupKey(key);
                            //递归转换组内明细

                            Map detailPara = convert(groupItem,entity,entity.detail);

                            // Child lists are added to the group row under each detail entity's
                            // name.
                            detailPara.forEach((itemKey,itemValue)->paraItemRow.put(itemKey,itemValue));
                        });

                    }


                });

        return paras;
    }



    /**
     * Merges map2 into map1 in place for keys both maps hold with non-null values, then returns
     * map1. Keys present only in map2 are not added. Any exception ends the merge, and map1 is
     * returned as merged so far.
     */
    public static Map combine(Map map1,Map map2){

        try {

            Set set=map1.keySet();
            Iterator iterator=set.iterator();

            Object key = null;
            // The loop runs set.size() times, driving the iterator. Replacing the value of an
            // existing key leaves the key set unchanged.
            for(int index = 0;index < set.size();index++){

                key = iterator.next();

                Object valueTemp1 = map1.get(key);
                Object valueTemp2 = map2.get(key);

                if(null == valueTemp1 || null == valueTemp2)
                    continue;

                if(valueTemp1 instanceof Map && valueTemp2 instanceof Map){

                    // Both nested maps are copied into a new map with map2's entries written last,
                    // so on equal keys map2 wins: {a:1,b:2} with {b:3} gives {a:1,b:3}.
                    Map value = new HashMap<>();

                    if(valueTemp1 instanceof Map){
                        Map value1 = (Map)valueTemp1;
                        value.putAll(value1);
                    }

                    if(valueTemp2 instanceof Map){
                        Map value2 = (Map)valueTemp2;
                        value.putAll(value2);
                    }

                    map1.put(key,value);
                }

                /**
                 * 只考虑一层
                 */
                if(valueTemp1 instanceof List && valueTemp2 instanceof List){

                    if(valueTemp2 instanceof List){

                        // Only the first row of map2's list is used, and it is copied into every
                        // row of map1's list, changing those row maps. An empty list in map2
                        // leaves map1's list as it is.
                        List list2 = (List)valueTemp2;

                        if(list2.size() > 0){

                            Map value2 = (Map)list2.get(0);

                            if(valueTemp1 instanceof List){
                                List value1 = (List)valueTemp1;

                                for(Object rowData : value1){

                                    Map rowDataMap = (Map)rowData;
                                    rowDataMap.putAll(value2);

                                }

                                map1.put(key,value1);
                            }

                        }
                    }

                }

            }
        }catch (Exception ex){

        }


        return map1;
    }


    /**
     * 实体
     */
    static class Entity{

        /**
         * 实体名称
         */
        //如id
        String Name;

        /**
         * 分组键
         */
        //是实体id,id1,id2 ... + pId ....
        String groupKey;

        /**
         * 数据来源
         */
        String sourceEntity ;

        /**
         * Fixed value from a one-segment CONSTANT or TM_VARIABLE mapping; when it is set, the
         * top-level pass uses it instead of reading data.
         */
        Object value ;

        /**
         * Converter name from a one-segment mapping; only objectToArrayConverter is acted on, and
         * only when the entity has no fields.
         */
        private String typeConverter;

        /**
         * 字段
         */
        List<Field> fields ;

        /**
         * 明细
         */
        Map<String,Entity> detail = new HashMap<>();

        /**
         * fields starts empty so that mappings can append to it directly; detail is initialised at
         * its declaration.
         */
        public Entity(){

            this.fields = new ArrayList<>();
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getGroupKey() {
            return groupKey;
        }

        /**
         * Overwritten once per group during conversion, so it holds the key of the group currently
         * being recursed into.
         */
        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        public List<Field> getFields() {
            return fields;
        }

        public Map<String, Entity> getDetail() {
            return detail;
        }

        public String getSourceEntity() {
            return sourceEntity;
        }

        public void setSourceEntity(String sourceEntity) {
            this.sourceEntity = sourceEntity;
        }

        public String getTypeConverter() {
            return typeConverter;
        }

        public void setTypeConverter(String typeConverter) {
            this.typeConverter = typeConverter;
        }
    }

    static class Field{

        String name;//如名称

        Object value;//如值

        /**
         * Supplies the type, the value path or constant, and the converter that setFieldValue and
         * the group-key builders read.
         */
        ActionParameterMapping actionParameterMapping;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public ActionParameterMapping getActionParameterMapping() {
            return actionParameterMapping;
        }

        public void setActionParameterMapping(ActionParameterMapping actionParameterMapping) {
            this.actionParameterMapping = actionParameterMapping;
        }
    }
}
