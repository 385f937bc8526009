/*
 * Converts row data into nested request parameters described by ActionParameterMapping entries
 * whose dotted names give the target path. Each public convert sorts the mappings by path depth
 * and builds a tree of Entity nodes keyed by name segments, where the last segment usually becomes
 * a Field. It then hands the tree to a private recursive convert, which writes a list of rows for
 * each entity. An entity with detail nodes groups the input rows by a key made from its field
 * values, emits one header row per group and recurses into the detail nodes with that group's
 * rows. The parent's groupKey is set on the shared Entity just before each recursive call, because
 * the child grouping reads it.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Esp入参结构转换工具
 */
public class EspParameterConverterUtils {

    /**
     * Builds the tree for list input. For a name such as 'head.lines.qty', 'head' becomes a root
     * entity, 'lines' a detail entity under it and 'qty' a Field on 'lines'. A one-segment name
     * 'code' makes a root entity 'code' holding a field also named 'code'.
     */
    public static Map<String, Object> convert(List<Map<String, Object>> dataList, List<ActionParameterMapping> parameterMappings) {
        Map<String, Object> para = new HashMap<>();
        // Empty data or no mappings gives an empty map.
        if(dataList.size() == 0 || CollectionUtils.isEmpty(parameterMappings)){
            return para;
        }
        Map<String, Entity> targetStruct = new HashMap<>();

        // Shorter paths come first. Stream.sorted is stable, so mappings of equal depth keep their
        // given order, which becomes the field order of each entity.
        parameterMappings.stream().sorted((t0, t1) -> {
            String[] t0NamePaths = t0.getName().split("\\.");
            String[] t1NamePaths = t1.getName().split("\\.");
            return t0NamePaths.length - t1NamePaths.length;
        }).forEach(actionParameterMapping -> {
            String[] namePaths = actionParameterMapping.getName().split("\\.");
            if(namePaths.length > 0){
                Entity entity = null;
                for(int i = 0; i < namePaths.length; i++){
                    if(i == 0){
                        if(!targetStruct.containsKey(namePaths[0])){
                            entity = new Entity();
                            entity.setName(namePaths[0]);
                            targetStruct.put(namePaths[0], entity);
                        }else{
                            entity = targetStruct.get(namePaths[0]);
                        }
                    }else if(i < namePaths.length - 1){
                        if(!entity.detail.containsKey(namePaths[i])){
                            Entity  detailEntity = new Entity();
                            detailEntity.setName(namePaths[i]);
                            entity.detail.put(namePaths[i], detailEntity);
                            entity = detailEntity;
                        }else{
                            entity = entity.detail.get(namePaths[i]);
                        }
                    }
                    // At the last index no new entity is created, so the field lands on the entity
                    // for the segment before it, or on the root when the path has one segment.
                    if(i == namePaths.length - 1 && entity != null){
                        Field field = new Field();
                        field.setActionParameterMapping(actionParameterMapping);
                        field.setName(namePaths[i]);
                        entity.getFields().add(field);
                    }
                }

            }
        });

        // Starts the recursion with no parent, so root group keys have no prefix.
        return convert(dataList, null, targetStruct);
    }


    /**
     * Builds the tree for single-object input. Here a one-segment name gets no Field: a response
     * or data-row mapping stores its full value as the entity's source path, and a CONSTANT stores
     * its value as the entity's fixed value. Other types leave the entity empty.
     */
    public static Map<String, Object> convert(Map<String, Object> data, List<ActionParameterMapping> parameterMappings) {
        Map<String, Object> para = new HashMap<>();
        if(data.size() == 0 || CollectionUtils.isEmpty(parameterMappings)){
            return para;
        }
        Map<String, Entity> targetStruct = new HashMap<>();

        parameterMappings.stream().sorted((t0, t1) -> {
            String[] t0NamePaths = t0.getName().split("\\.");
            String[] t1NamePaths = t1.getName().split("\\.");
            return t0NamePaths.length - t1NamePaths.length;
        }).forEach(actionParameterMapping -> {
            String[] namePaths = actionParameterMapping.getName().split("\\.");
            if(namePaths.length == 1){
                Entity entity = null;
                if(!targetStruct.containsKey(namePaths[0])){
                    entity = new Entity();
                    entity.setName(namePaths[0]);
                    targetStruct.put(namePaths[0], entity);
                }else{
                    entity = targetStruct.get(namePaths[0]);
                }
                if(entity != null){
                    if("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType())
                            || "DATA_ROW".equals(actionParameterMapping.getType())){
                        entity.setSourceEntity(actionParameterMapping.getValue());
                    }else if("CONSTANT".equals(actionParameterMapping.getType())){
                        entity.setValue(actionParameterMapping.getValue());
                    }
                }
            }else if(namePaths.length > 1){
                // For deeper names, every entity visited along the path (the last one twice) takes
                // as its source the first segment of the mapping's value when the type is
                // GET_ACTION_RESPONSE, DATA_ROW or ACTIVE_ROW. A later mapping on the same entity
                // overwrites an earlier one.
                Entity entity = null;
                for(int i = 0; i < namePaths.length; i++){
                    if(i == 0){
                        if(!targetStruct.containsKey(namePaths[0])){
                            entity = new Entity();
                            entity.setName(namePaths[0]);
                            targetStruct.put(namePaths[0], entity);
                        }else{
                            entity = targetStruct.get(namePaths[0]);
                        }
                    }else if(i < namePaths.length - 1){
                        if(!entity.detail.containsKey(namePaths[i])){
                            Entity  detailEntity = new Entity();
                            detailEntity.setName(namePaths[i]);
                            entity.detail.put(namePaths[i], detailEntity);
                            entity = detailEntity;
                        }else{
                            entity = entity.detail.get(namePaths[i]);
                        }
                    }
                    if(entity != null){
                        if("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType())
                                || "DATA_ROW".equals(actionParameterMapping.getType())
                        || "ACTIVE_ROW".equals(actionParameterMapping.getType())){
                            entity.setSourceEntity(actionParameterMapping.getValue().split("\\.")[0]);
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

        // Starts the recursion over the object; the tree's detail levels are later converted by
        // the list variant.
        return convert(data, null, targetStruct);
    }
    /**
     * Resolves each root entity against the object data. Constant entities are copied as they are.
     * Otherwise the source path is walked: a List value becomes the row list while the current map
     * stays put, a map value becomes the current map, and a missing map ends the walk. With no
     * source the walk is empty, so the current map is the whole input.
     */
    private static Map<String, Object> convert(Map<String, Object> data, Entity parent, Map<String, Entity> targetStruct){
        Map<String, Object> paras = new HashMap<>();
        targetStruct.entrySet().stream().forEach(stringEntityEntry -> {
            Entity entity = stringEntityEntry.getValue();
            //处理常量;TODO、暂时只处理字符串类型,无mappingPos属性,无法定位具体的激活行
            if(entity.getValue() != null){
                // Returning from the lambda only skips to the next entity.
                paras.put(entity.getName(), entity.getValue());
                return;
            }

            //递归处理数据
            String[] valuePaths = entity.getSourceEntity() == null ? new String[0] : entity.getSourceEntity().split("\\.");
            Map<String, Object> objectMap = data;
            List<Map<String, Object>> dataList = new ArrayList<>();
            boolean isArray = false;
            for(String valuePath: valuePaths){
                if(objectMap.get(valuePath) instanceof List){
                    dataList = (List<Map<String, Object>>)objectMap.get(valuePath);
                    isArray = true;
                }else{
                    objectMap = (Map<String, Object>)objectMap.get(valuePath);
                    isArray = false;
                    if(objectMap == null){
                        break;
                    }
                }
            }
            //处理基本类型
            if(entity.getFields().size() == 0){
                //处理数组类型
                if(isArray){
                    // An entity without fields yields the raw value reached: the list if the last
                    // step met a list, otherwise the current map, which is null when the walk
                    // broke off.
                    paras.put(entity.getName(), dataList);
                }else{
                    paras.put(entity.getName(), objectMap);
                }
            }else{
                // With fields, the entry is always a list; if the walk never met a list, it stays
                // empty.
                List<Map<String, Object>> paraItemValue = new ArrayList<>();
                paras.put(entity.getName(), paraItemValue);
                //多行数据,直接赋值,不用处理明细
                if(entity.detail.size() == 0){
                    // One output row per input row. Response, data-row and ACTIVE_ROW fields copy
                    // the value under the last segment of the mapping value, or null if the row
                    // lacks it; for example, value 'resp.qty' reads key 'qty'. CONSTANT 'true' or
                    // 'false' becomes a Boolean, and any other constant stays a string. Fields of
                    // other types are left out of the row.
                    for(Map<String, Object> stringObjectMap: dataList){
                        Map<String, Object> paraItemRowValue = new HashMap<>();
                        for(Field field : entity.getFields()){
                            if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                                    || "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if(stringObjectMap.containsKey(namePaths[namePaths.length-1])){
                                    paraItemRowValue.put(field.getName(), stringObjectMap.get(namePaths[namePaths.length-1]));
                                }else{
                                    paraItemRowValue.put(field.getName(), null);
                                }
                            }else if("ACTIVE_ROW".equals(field.getActionParameterMapping().getType())){
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if(stringObjectMap.containsKey(namePaths[namePaths.length-1])){
                                    paraItemRowValue.put(field.getName(), stringObjectMap.get(namePaths[namePaths.length-1]));
                                }else{
                                    paraItemRowValue.put(field.getName(), null);
                                }
                                //TODO、暂时只处理字符串类型,无mappingPos属性,无法定位具体的激活行
                            }else if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                                if(field.getActionParameterMapping().getValue().equals("true")
                                    || field.getActionParameterMapping().getValue().equals("false")){
                                    paraItemRowValue.put(field.getName(), Boolean.valueOf(field.getActionParameterMapping().getValue()));
                                }else{
                                    paraItemRowValue.put(field.getName(), field.getActionParameterMapping().getValue());
                                }
                            }
                        }
                        paraItemValue.add(paraItemRowValue);
                    }
                }else{
                    //分组,处理明细
                    Map<String, List<Map<String, Object>>> groupData = dataList.stream().collect(Collectors.groupingBy(item -> {
                        // Group key: the parent's group key, then for each field in order either a
                        // GET_ACTION_RESPONSE value found in the row or a CONSTANT value, each
                        // followed by '~~~~~'. DATA_ROW values are not part of it here. Rows
                        // {id:1}, {id:1}, {id:2} with one field on 'resp.id' form groups '1~~~~~'
                        // and '2~~~~~'.
                        String key = "";
                        if(parent != null){
                            key += parent.getGroupKey();
                        }
                        for(Field field : entity.getFields()){
                            if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())){
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if(item.containsKey(namePaths[namePaths.length-1])){
                                    key += item.get(namePaths[namePaths.length-1]) + "~~~~~";
                                }
                            }

                            if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                                key += field.getActionParameterMapping().getValue() + "~~~~~";
                            }
                        }
                        return key;
                    }));
                    // groupingBy collects into a HashMap, so groups are not guaranteed to come out
                    // in input order.
                    groupData.forEach((key, groupItem) -> {
                        Map<String, Object> paraItemRowValue = new HashMap<>();
                        //主表处理
                        Map<String, Object> item = groupItem.get(0);
                        // Header values come from the group's first row only.
                        for(Field field : entity.getFields()){
                            if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                                    || "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if(item.containsKey(namePaths[namePaths.length-1])){
                                    paraItemRowValue.put(field.getName(), item.get(namePaths[namePaths.length-1]));
                                }else{
                                    paraItemRowValue.put(field.getName(), null);
                                }
                            }else if("ACTIVE_ROW".equals(field.getActionParameterMapping().getType())){
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if(item.containsKey(namePaths[namePaths.length-1])){
                                    paraItemRowValue.put(field.getName(), item.get(namePaths[namePaths.length-1]));
                                }else{
                                    paraItemRowValue.put(field.getName(), null);
                                }
                                //TODO、暂时只处理字符串类型,无mappingPos属性,无法定位具体的激活行
                            }else if("CONSTANT".equals(field.getActionParameterMapping().getType())) {
                                if (field.getActionParameterMapping().getValue().equals("true")
                                        || field.getActionParameterMapping().getValue().equals("false"))
                                {
                                    paraItemRowValue.put(field.getName(), Boolean.valueOf(field.getActionParameterMapping().getValue()));
                                } else {
                                    paraItemRowValue.put(field.getName(), field.getActionParameterMapping().getValue());
                                }
                            }
                        }
                        paraItemValue.add(paraItemRowValue);

                        //明细处理
                        entity.setGroupKey(key);
                        // The group key must be set before this call, because detail grouping
                        // reads it as a prefix, which keeps groups of different parents apart. The
                        // call goes to the list variant, since groupItem is a list. The detail
                        // results are merged into the header row, overwriting header fields of the
                        // same name.
                        Map<String, Object> detailPara = convert(groupItem, entity, entity.detail);
                        detailPara.forEach((itemKey, itemValue) -> {
                            paraItemRowValue.put(itemKey, itemValue);
                        });

                    });
                }

            }

        });

        return paras;
    }

    /**
     * List variant, used for list input and for every detail level. Each entity always becomes a
     * list. Unlike the object variant it has no constant entities, no ACTIVE_ROW handling and no
     * Boolean conversion, so CONSTANT values stay strings.
     */
    private static Map<String, Object> convert(List<Map<String, Object>> dataList, Entity parent, Map<String, Entity> targetStruct){
        Map<String, Object> paras = new HashMap<>();
        targetStruct.entrySet().stream().forEach(stringEntityEntry -> {
            Entity entity = stringEntityEntry.getValue();

            List<Map<String, Object>> paraItemValue = new ArrayList<>();
            paras.put(entity.getName(), paraItemValue);

            // Leaf entity: one row per input row, with fields read by the last segment of their
            // mapping value.
            if(entity.detail.size() == 0){
                for(Map<String, Object> stringObjectMap: dataList){
                    Map<String, Object> paraItemRowValue = new HashMap<>();
                    for(Field field : entity.getFields()){
                        if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                                || "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                            if(stringObjectMap.containsKey(namePaths[namePaths.length-1])){
                                paraItemRowValue.put(field.getName(), stringObjectMap.get(namePaths[namePaths.length-1]));
                            }else{
                                paraItemRowValue.put(field.getName(), null);
                            }
                        }
                        if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                            paraItemRowValue.put(field.getName(), field.getActionParameterMapping().getValue());
                        }
                    }
                    paraItemValue.add(paraItemRowValue);
                }
            }else{
                Map<String, List<Map<String, Object>>> groupData = dataList.stream().collect(Collectors.groupingBy(item -> {
                    // Same key scheme as the object variant, but DATA_ROW values count as well as
                    // GET_ACTION_RESPONSE and CONSTANT values.
                    String key = "";
                    if(parent != null){
                        key += parent.getGroupKey();
                    }
                    for(Field field : entity.getFields()){
                        if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                                || "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                            if(item.containsKey(namePaths[namePaths.length-1])){
                                key += item.get(namePaths[namePaths.length-1]) + "~~~~~";
                            }
                        }

                        if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                            key += field.getActionParameterMapping().getValue() + "~~~~~";
                        }
                    }
                    return key;
                }));
                groupData.forEach((key, groupItem) -> {
                    Map<String, Object> paraItemRowValue = new HashMap<>();
                    //主表处理
                    Map<String, Object> item = groupItem.get(0);
                    for(Field field : entity.getFields()){
                        if("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                                || "DATA_ROW".equals(field.getActionParameterMapping().getType())){
                            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                            if(item.containsKey(namePaths[namePaths.length-1])){
                                paraItemRowValue.put(field.getName(), item.get(namePaths[namePaths.length-1]));
                            }else{
                                paraItemRowValue.put(field.getName(), null);
                            }
                        }
                        if("CONSTANT".equals(field.getActionParameterMapping().getType())){
                            paraItemRowValue.put(field.getName(), field.getActionParameterMapping().getValue());
                        }
                    }
                    paraItemValue.add(paraItemRowValue);

                    //明细处理
                    entity.setGroupKey(key);
                    // Sets the key the child grouping reads, then merges the detail lists into the
                    // header row by detail entity name.
                    Map<String, Object> detailPara = convert(groupItem, entity, entity.detail);
                    detailPara.forEach((itemKey, itemValue) -> {
                        paraItemRowValue.put(itemKey, itemValue);
                    });

                });
            }
        });

        return paras;
    }

    /**
     * Tree node for one path segment. It holds its own fields and child detail nodes by segment
     * name, and for object input a source path or a fixed value.
     */
    static class Entity{
        String Name;
        /**
         * Written by the converter just before it recurses into detail and read by the children as
         * their key prefix. It holds the group last processed, so it only means something during
         * that call.
         */
        String groupKey;
        /**
         * Dotted path into the object input; only the object variant reads it.
         */
        String sourceEntity;
        /**
         * Fixed value from a one-segment CONSTANT mapping; when set, the entity is output as this
         * value alone.
         */
        Object value;
        List<Field> fields;
        /**
         * Child entities keyed by path segment; a non-empty map switches the converter from one
         * row per input row to grouped header rows.
         */
        Map<String, Entity> detail = new HashMap<>();

        public Entity(){
            fields = new ArrayList<>();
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
    }

    /**
     * Leaf of a mapping path: the output key and the mapping that says where its value comes from.
     */
    static class Field{
        String name;
        Object value;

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
