/*
 * Builds a nested request-parameter map from a flat data map, following a list of parameter
 * mappings whose names are dot paths, and can also merge two such maps. The public convert first
 * turns the mapping names into a tree: every name segment except the last becomes an Entity,
 * nested through detail, and the last segment becomes a Field. It then walks that tree against the
 * data, reading rows from the key held in sourceEntity; the list-based convert repeats this for
 * each nested level on groups of rows. setFieldValue and parseActionParamValue work out one
 * field's value from one row. Entity.groupKey is shared state: it is written while a level groups
 * its rows and read as the key prefix by the next level, so it must be set before that level
 * recurses.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.core.convert.support.DefaultConversionService;

public class EspParameterConverterUtils {

    /**
     * Output rows get this key, copied from their source row, only when the source row has it and
     * the action's combined-post flag is Boolean.TRUE.
     */
    private static final String DATA_STATUS_FLAG = "plat_data_flag";
    /**
     * A single Spring conversion service, built once in the static block. setFieldValue uses it
     * for string-to-boolean and string-to-int conversion.
     */
    private static DefaultConversionService defaultConversionService;

    static {
        defaultConversionService = new DefaultConversionService();
    }

    public static Map<String, Object> convert(Map<String, Object> data, List<ActionParameterMapping> parameterMappings,
                                              SubmitAction action) {
        // data is dereferenced, so it must not be null. An empty data map or an empty mapping list
        // gives an empty result without building any tree.
        Map<String, Object> para = new HashMap<>();

        if (data.size() == 0 || CollectionUtils.isEmpty(parameterMappings)) {
            return para;
        }


        // Top-level entities, keyed by the first segment of each mapping name; deeper segments
        // hang below them in Entity.detail.
        Map<String, Entity> targetStruct = new HashMap<>();

        //先按名称的层级数进行排序
        parameterMappings.stream().sorted((t0, t1) -> {
            String[] t0NamePaths = t0.getName().split("\\.");
            String[] t1NamePaths = t1.getName().split("\\.");

            // Names are compared by segment count, so "a" (1 segment) is handled before "a.b.c" (3
            // segments). The list's stream is ordered, so names with equal depth keep their list
            // order.
            return t0NamePaths.length - t1NamePaths.length;
        }).forEach(actionParameterMapping -> {
            String[] namePaths = actionParameterMapping.getName().split("\\.");
            //参数层级只有1---直接放到Entity或者Field
            if (namePaths.length == 1) {
                Entity entity = null;
                if (!targetStruct.containsKey(namePaths[0])) {
                    entity = new Entity();
                    entity.setName(namePaths[0]);
                    targetStruct.put(namePaths[0], entity);
                } else {
                    entity = targetStruct.get(namePaths[0]);
                }

                if (entity != null) {
                    // Response and row types make the entity read its data from the whole value
                    // path, dots included, and record its typeConverter. Constant and variable
                    // types fix the output value instead. Any other type leaves the entity with
                    // neither.
                    if ("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType()) || "DATA_ROW".equals(actionParameterMapping.getType())) {
                        entity.setTypeConverter(actionParameterMapping.getTypeConverter());
                        entity.setSourceEntity(actionParameterMapping.getValue());
                    } else if ("CONSTANT".equals(actionParameterMapping.getType()) || "TM_VARIABLE".equals(actionParameterMapping.getType())) {
                        entity.setValue(actionParameterMapping.getValue());

                        // The literal string "[]" stands for an empty list, so the output gets a
                        // real ArrayList rather than the text.
                        if ("[]".equals(actionParameterMapping.getValue())) {
                            entity.setValue(new ArrayList<>());
                        }
                    }
                }
            } else if (namePaths.length > 1) {
                //层级>1，逐级放到entity.detail
                Entity entity = null;
                // Example: name "a.b.c" with value "resp.rows.x". At i=0, a is found or created.
                // At i=1, b is created in a.detail. At i=2 the entity stays at b, and field "c" is
                // added to b's fields.
                for (int i = 0; i < namePaths.length; i++) {
                    if (i == 0) {
                        if (!targetStruct.containsKey(namePaths[0])) {
                            entity = new Entity();
                            entity.setName(namePaths[0]);
                            targetStruct.put(namePaths[0], entity);
                        } else {
                            entity = targetStruct.get(namePaths[0]);
                        }
                    } else if (i < namePaths.length - 1) {
                        if (!entity.detail.containsKey(namePaths[i])) {
                            Entity detailEntity = new Entity();
                            detailEntity.setName(namePaths[i]);
                            entity.detail.put(namePaths[i], detailEntity);
                            entity = detailEntity;
                        } else {
                            entity = entity.detail.get(namePaths[i]);
                        }
                    }

                    if (entity != null) {
                        if ("GET_ACTION_RESPONSE".equals(actionParameterMapping.getType()) || "DATA_ROW".equals(actionParameterMapping.getType())
                                || "ACTIVE_ROW".equals(actionParameterMapping.getType()) || "TM_VARIABLE".equals(actionParameterMapping.getType())) {
                            // Only the first segment of the value is kept ("resp" above), and
                            // every entity visited on the path gets it. A later mapping under the
                            // same prefix overwrites it with its own first segment.
                            entity.setSourceEntity(actionParameterMapping.getValue().split("\\.")[0]);
                        }

                        if (i == namePaths.length - 1) {
                            Field field = new Field();
                            field.setActionParameterMapping(actionParameterMapping);
                            field.setName(namePaths[i]);
                            entity.getFields().add(field);
                        }
                    }

                }
            }
        });

        // The parent is null at the top level, so top-level group keys carry no prefix.
        return convert(data, null, targetStruct, action);

    }


    /**
     * Resolves each top-level entity against data. An entity with a fixed value is emitted as is;
     * otherwise its source path is followed through data. An entity with neither a value nor a
     * sourceEntity reads its fields from data itself.
     */
    private static Map<String, Object> convert(Map<String, Object> data, Entity parent, Map<String, Entity> targetStruct, SubmitAction action) {

        Map<String, Object> paras = new HashMap<>();

        targetStruct.entrySet().stream().forEach(stringEntityEntry -> {
            Entity entity = stringEntityEntry.getValue();
            // An entity with a fixed value is emitted as it is. The exact strings "true" and
            // "false" become Boolean values. Its fields and detail are ignored.
            if (entity.getValue() != null) {
                if ("true".equals(entity.getValue()) || "false".equals(entity.getValue())) {
                    paras.put(entity.getName(), Boolean.valueOf(String.valueOf(entity.getValue())));
                } else {
                    paras.put(entity.getName(), entity.getValue());
                }

                return;
            }

            // 按源对象字段层级，从data逐级提取

            String[] valuePaths = entity.getSourceEntity() == null ? new String[0] : entity.getSourceEntity().split("\\.");
            // Each list segment records the list as dataList but leaves objectMap where it was.
            // Each other segment descends into objectMap, and a missing key stops the walk with
            // objectMap null. With no sourceEntity the walk is empty, so objectMap stays as data
            // itself. Example: sourceEntity "resp" over {resp:[r1,r2]} gives dataList [r1,r2] and
            // isArray true.
            Map<String, Object> objectMap = data;
            List<Map<String, Object>> dataList = new ArrayList<>();
            boolean isArray = false;
            for (String valuePath : valuePaths) {
                if (objectMap.get(valuePath) instanceof List) {
                    dataList = (List<Map<String, Object>>) objectMap.get(valuePath);
                    isArray = true;
                } else {
                    objectMap = (Map<String, Object>) objectMap.get(valuePath);
                    isArray = false;
                    if (objectMap == null) {
                        break;
                    }
                }
            }


            // With no fields, the located list or object is emitted unchanged, with no per-field
            // mapping.
            if (entity.getFields().size() == 0) {

                if (isArray) {
                    //源对象是数组
                    paras.put(entity.getName(), dataList);
                } else {
                    // The objectToArrayConverter setting wraps the single object as a one-element
                    // list, even when that object is null.
                    if ("objectToArrayConverter".equals(entity.getTypeConverter())) {
                        dataList.add(objectMap);
                        paras.put(entity.getName(), dataList);
                    } else {
                        paras.put(entity.getName(), objectMap);
                    }
                }

            } else {

                // A non-empty single object is treated as one row. A null or empty object gives
                // zero rows, so an empty list is emitted.
                if (!isArray && CollectionUtils.isEmpty(dataList) && MapUtils.isNotEmpty(objectMap)) {
                    dataList.add(objectMap);
                }

                List<Map<String, Object>> paraItemValue = new ArrayList<>();
                // The list is registered before it is filled, so the rows added below still show
                // up under the entity name.
                paras.put(entity.getName(), paraItemValue);

                if (entity.detail.size() == 0) {

                    for (Map<String, Object> stringObjectMap : dataList) {
                        Map<String, Object> paraItemRowValue = new HashMap<>();

                        for (Field field : entity.getFields()) {
                            setFieldValue(field, stringObjectMap, paraItemRowValue);

                        }

                        // The flag is copied after the field values, so it overwrites any field
                        // that has the same name.
                        if (stringObjectMap.containsKey(DATA_STATUS_FLAG)
                                && Boolean.TRUE.equals(action.getEnableCombinedPost())) {
                            paraItemRowValue.put(DATA_STATUS_FLAG, stringObjectMap.get(DATA_STATUS_FLAG));
                        }

                        paraItemValue.add(paraItemRowValue);

                    }

                } else {

                    // Rows are grouped by the parent's group key, then each GET_ACTION_RESPONSE
                    // field's value (looked up by the last segment of its value path), then each
                    // CONSTANT value, each followed by "~~~~~". Example: rows {no:1},{no:1},{no:2}
                    // with field value "resp.no" give keys "1~~~~~" and "2~~~~~". A row lacking
                    // the key adds nothing, so it can fall into another row's group.
                    Map<String, List<Map<String, Object>>> groupData = dataList.stream().collect(Collectors.groupingBy(item -> {
                        String key = "";
                        if (parent != null) {
                            key += parent.getGroupKey();
                        }

                        for (Field field : entity.getFields()) {
                            if ("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())) {
                                String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                                if (item.containsKey(namePaths[namePaths.length - 1])) {
                                    key += item.get(namePaths[namePaths.length - 1]) + "~~~~~";
                                }
                            }

                            if ("CONSTANT".equals(field.getActionParameterMapping().getType())) {
                                key += field.getActionParameterMapping().getValue() + "~~~~~";
                            }
                        }
                        return key;
                    }));

                    groupData.forEach((key, groupItem) -> {
                        Map<String, Object> paraItemRowValue = new HashMap<>();
                        // Each group yields one output row. Its field values come from the group's
                        // first row, and the other rows only contribute through the nested detail
                        // lists.
                        Map<String, Object> item = groupItem.get(0);


                        for (Field field : entity.getFields()) {
                            setFieldValue(field, item, paraItemRowValue);

                        }

                        paraItemValue.add(paraItemRowValue);

                        // This must come before the recursive call, because the child level reads
                        // parent.getGroupKey() as its key prefix. Example: child keys then start
                        // with "1~~~~~".
                        entity.setGroupKey(key);

                        // Each child entity becomes a list-valued key in this row, built from only
                        // this group's rows.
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
     * Only the listed types write a value. A field of any other type, TM_VARIABLE for instance,
     * leaves its key absent from the row.
     */
    private static void setFieldValue(Field field, Map<String, Object> stringObjectMap, Map<String, Object> paraItemRowValue) {
        if ("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType())
                || "DATA_ROW".equals(field.getActionParameterMapping().getType())
                || "ACTIVE_ROW".equals(field.getActionParameterMapping().getType())) {
            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
            paraItemRowValue.put(field.getName(), parseActionParamValue(stringObjectMap, namePaths));
        } else if ("CONSTANT".equals(field.getActionParameterMapping().getType()) || "ACTIVE_ROW_CONSTANT".equals(field.getActionParameterMapping().getType())) {
            // The "true"/"false" check runs before any typeConverter, so those two strings always
            // become Booleans.
            if ("true".equals(field.getActionParameterMapping().getValue()) || "false".equals(field.getActionParameterMapping().getValue())) {
                paraItemRowValue.put(field.getName(), Boolean.valueOf(field.getActionParameterMapping().getValue()));
            } else {
                Object paramValue = field.getActionParameterMapping().getValue();

                if (field.getActionParameterMapping().getTypeConverter() != null) {
                    //类型转换只支持：stringToNumberConverter，stringToBooleanConverter
                    if ("stringToBooleanConverter".equals(field.getActionParameterMapping().getTypeConverter())) {
                        // Only these two converter names have an effect; any other leaves the
                        // string as it is. Example: "12" with stringToNumberConverter becomes the
                        // int 12. An input that cannot be converted makes the conversion service
                        // throw.
                        paramValue = defaultConversionService.convert(paramValue.toString(), boolean.class);
                    } else if ("stringToNumberConverter".equals(field.getActionParameterMapping().getTypeConverter())) {
                        //数字都是整数
                        paramValue = defaultConversionService.convert(paramValue.toString(), int.class);
                    }
                }

                // This runs after conversion, so only an unconverted "[]" string becomes an empty
                // list.
                if (paramValue != null && "[]".equals(paramValue.toString())) {
                    paramValue = new ArrayList<>();
                }

                paraItemRowValue.put(field.getName(), paramValue);
            }

        }
    }

    /**
     * The row already holds the contents of the first path segment, so that segment is skipped.
     * For "resp.qty" this returns row.get("qty"). For "resp.item.qty" it descends into row["item"]
     * and returns its "qty".
     */
    private static Object parseActionParamValue(Map map, String[] paths) {
        if (paths.length <= 2) {
            return map.get(paths[paths.length - 1]);
        }
        return parseActionParamValue(map, paths, 1);
    }

    private static Object parseActionParamValue(Map map, String[] paths, int pathIndex) {
        // The last segment is read directly, whatever type its value has.
        if (pathIndex >= paths.length - 1) {
            return map.get(paths[pathIndex]);
        }

        Object value = map.get(paths[pathIndex]);

        if (null == value) {
            return null;
        }

        // A null or non-map value partway along the path returns null instead of descending.
        if (value instanceof Map) {
            return parseActionParamValue((Map) value, paths, ++pathIndex);
        }

        return null;
    }


    /**
     * This is the nested-level version of convert. It has no fixed-value or source-path handling
     * and does not copy the status flag. Every entity emits a list, which is empty when there are
     * no rows.
     */
    private static Map<String, Object> convert(List<Map<String, Object>> dataList, Entity parent, Map<String, Entity> targetStruct) {

        Map<String, Object> paras = new HashMap<>();

        targetStruct.entrySet().stream().forEach(stringEntityEntry -> {
            Entity entity = stringEntityEntry.getValue();


            List<Map<String, Object>> paraItemValue = new ArrayList<>();
            paras.put(entity.getName(), paraItemValue);

            if (entity.detail.size() == 0) {

                for (Map<String, Object> stringObjectMap : dataList) {
                    Map<String, Object> paraItemRowValue = new HashMap<>();

                    for (Field field : entity.getFields()) {
                        setFieldValue(field, stringObjectMap, paraItemRowValue);

                    }

                    paraItemValue.add(paraItemRowValue);

                }

            } else {

                Map<String, List<Map<String, Object>>> groupData = dataList.stream().collect(Collectors.groupingBy(item -> {
                    String key = "";
                    if (parent != null) {
                        key += parent.getGroupKey();
                    }

                    for (Field field : entity.getFields()) {
                        // Unlike the top level, DATA_ROW fields also join the group key here.
                        if ("GET_ACTION_RESPONSE".equals(field.getActionParameterMapping().getType()) || "DATA_ROW".equals(field.getActionParameterMapping().getType())) {
                            String[] namePaths = field.getActionParameterMapping().getValue().split("\\.");
                            if (item.containsKey(namePaths[namePaths.length - 1])) {
                                key += item.get(namePaths[namePaths.length - 1]) + "~~~~~";
                            }
                        }

                        if ("CONSTANT".equals(field.getActionParameterMapping().getType())) {
                            key += field.getActionParameterMapping().getValue() + "~~~~~";
                        }
                    }
                    return key;
                }));

                groupData.forEach((key, groupItem) -> {
                    Map<String, Object> paraItemRowValue = new HashMap<>();
                    Map<String, Object> item = groupItem.get(0);


                    for (Field field : entity.getFields()) {
                        setFieldValue(field, item, paraItemRowValue);

                    }

                    paraItemValue.add(paraItemRowValue);

                    entity.setGroupKey(key);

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
     * 将map2合并到map1中
     *
     * @param map1
     * @param map2
     * @return 结合map2的key有重复的情况求list的第一个值合并到map1中
     */
    public static Map combine(Map map1, Map map2) {
        // Only keys already in map1 are examined, and keys found only in map2 are ignored. Any
        // exception ends the merge, keeps the changes made so far, and map1 is still returned.
        try {
            Set set = map1.keySet();
            Iterator iterator = set.iterator();
            Object key = null;
            // Putting to existing keys does not change the key set, so the iterator and the
            // size-bounded loop stay aligned.
            for (int i = 0; i < set.size(); i++) {
                key = iterator.next();
                Object valueTemp1 = map1.get(key);
                Object valueTemp2 = map2.get(key);
                if (null != valueTemp1 && null != valueTemp2) {
                    //当map1对应值和map2对应值都是map时，将两个map合并
                    if (valueTemp1 instanceof Map && valueTemp2 instanceof Map) {
                        // A fresh map takes map1's entries and then map2's, so map2 wins on equal
                        // keys. It replaces the original value in map1.
                        Map va1 = new HashMap();
                        if (valueTemp1 instanceof Map) {
                            Map value1 = (Map) valueTemp1;
                            va1.putAll(value1);
                        }
                        if (valueTemp2 instanceof Map) {
                            Map value2 = (Map) valueTemp2;
                            va1.putAll(value2);
                        }
                        map1.put(key, va1);
                    }
                    //当map1对应值和map2对应值都是数组，且map2中数组元素都是一个map对象，取其第一个值赋值
                    if (valueTemp1 instanceof List && valueTemp2 instanceof List && valueTemp2 instanceof List && ((List) valueTemp2).size() > 0) {
                        // The first element of map2's list is merged in place into every row of
                        // map1's list. Example: map1 {rows:[{a:1},{a:2}]} with map2 {rows:[{b:9}]}
                        // gives rows [{a:1,b:9},{a:2,b:9}].
                        Map value2 = (Map) ((List) valueTemp2).get(0);
                        List value1 = null;
                        if (valueTemp1 instanceof List) {
                            value1 = (List) valueTemp1;
                            for (Object rowData : value1) {
                                // 遍历元素为实体的更新
                                Map rowDataMap = (Map) rowData;
                                rowDataMap.putAll(value2);
                            }
                            map1.put(key, value1);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return map1;
    }

    /**
     * A node of the target structure: either a fixed value, or a source to read rows from plus
     * fields and child nodes that shape each output row.
     */
    static class Entity {

        String Name;
        /**
         * Set during grouping to the current group's key and read by the child level as its key
         * prefix.
         */
        String groupKey;

        /**
         * Key or dotted path in data where this entity's rows or object are read from.
         */
        String sourceEntity;
        /**
         * When this is non-null the entity emits it directly and skips all data lookup.
         */
        Object value;
        private String typeConverter;
        List<Field> fields;
        /**
         * Child entities keyed by the next name segment. Each becomes a list-valued key inside
         * this entity's output rows.
         */
        Map<String, Entity> detail = new HashMap<>();

        public Entity() {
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

    /**
     * A leaf of the target structure: one output key, whose value setFieldValue computes from its
     * mapping.
     */
    static class Field {
        String name;
        Object value;
        /**
         * Its type selects how the value is obtained, and its value holds either the source path
         * or the constant.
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
