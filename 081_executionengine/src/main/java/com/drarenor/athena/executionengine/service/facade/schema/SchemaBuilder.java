/*
 * Builds query-schema JSON objects for actions and for the data-center query service. The three
 * buildQuerySchema variants work on a fresh copy of the schema: optionally add dynamic string
 * filters and "auto" dimension defaults, wrap the existing filter in an AND with permission trees,
 * and run convertor beans chosen by keys of the dynamic schema. doParamReplace always runs last,
 * so that params added earlier also receive values from reqData. buildDataCenterSchema instead
 * starts from an empty skeleton, puts the dataset permission trees under an AND filter, runs the
 * data-center convertors with the field mapping, and resolves sort columns separately.
 */
package com.drarenor.athena.executionengine.service.facade.schema;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.bo.DataCenterParamBo;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.dto.schema.SchemaTransDto;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.model.DataItem;
import com.drarenor.athena.executionengine.model.action.DataCenterFilterNode;
import com.drarenor.athena.executionengine.model.action.FilterNode;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.drarenor.athena.executionengine.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description: 用于构造action 中的QuerySchema
 */
@Service
public class SchemaBuilder implements ISchemaBuilder{
    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaBuilder.class);

    /**
     * Steps run in this order because buildDynamicFilters appends new params and filter children.
     * buildPermissionFilters then nests the whole filter, including those children, under a new
     * AND root. doParamReplace comes last so that it fills the appended params too.
     */
    @Override
    public Map<String, Object> buildQuerySchema(JSONObject querySchema, Map<String, Object> reqData, String actionId, DataDescription dataDescription) {
        // querySchema深克隆到currentQuerySchema中处理，避免重复引用导致的替换已替换过的查询
        JSONObject currentQuerySchema = JsonUtil.getObject(JsonUtil.getJsonString(querySchema));
        buildDynamicFilters(currentQuerySchema, dataDescription);
        buildPermissionFilters(currentQuerySchema, dataDescription);

        doParamReplace(reqData, actionId, currentQuerySchema);
        return currentQuerySchema;
    }

    /**
     * The schema must hold a "params" array. An entry with "source" takes reqData[source] as its
     * value, cut by "interval" when set, with defaults from getValue; source and interval are then
     * removed. Without "source", the current "value" is used as the reqData key and is overwritten
     * with what it finds, or with null when the key is missing.
     */
    private void doParamReplace(Map<String, Object> reqData, String actionId, JSONObject currentQuerySchema) {
        String interval;
        JSONArray params = currentQuerySchema.getJSONArray("params");
        for(int i=0;i<params.size();i++){
            JSONObject paramJsonObject = params.getJSONObject(i);
            String inputParamKey = "";
            String inputValue = "";
            if (paramJsonObject.containsKey("source")){
                inputParamKey = paramJsonObject.getString("source");
                interval = paramJsonObject.getString("interval");
                // The request value is cast to String, so non-string request values cannot be used
                // here. A missing key gives null, which later falls through to the paramDefault
                // handling in getValue.
                inputValue = (String)reqData.get(inputParamKey);
                // 自定义范围处理
                if (StringUtils.isNotEmpty(inputValue) && StringUtils.isNotEmpty(interval)){
                    // A value in the form "left#right" is split here only when both the value and
                    // the interval are non-empty. Any other interval is logged and leaves the
                    // value whole.
                    switch (interval){
                        case "between-left":
                            int splitPos = inputValue.indexOf('#');
                            // If the value holds no '#', the whole input is kept. For
                            // "2023-01#2023-06" the result is "2023-01".
                            if (splitPos >= 0) {
                                inputValue = inputValue.substring(0,splitPos);
                            }
                            break;
                        case "between-right":
                            // indexOf gives -1 when there is no '#', so the start becomes 0 and
                            // the whole value is kept. For "2023-01#2023-06" the start is 8 and
                            // the result is "2023-06".
                            splitPos = inputValue.indexOf('#') + 1;
                            inputValue = inputValue.substring(splitPos);
                            break;
                        default:
                            LOGGER.info("BMDAction:{}替换查询参数souce:{}时遇到未识别的interval:{}",actionId,inputParamKey,interval);
                            break;
                    }
                }
                // getValue only replaces null. An empty string from reqData is kept as the value
                // and does not trigger the default.
                String value = getValue(paramJsonObject, inputValue);
                paramJsonObject.put("value",value);
                // Once source and interval are gone, the entry looks like a plain param, so
                // running this again on the same object would take the else branch and look up the
                // resolved value as a key.
                paramJsonObject.fluentRemove("source");
                paramJsonObject.fluentRemove("interval");
            }else{
                inputParamKey = paramJsonObject.getString("value");
                inputValue = (String)reqData.get(inputParamKey);
                paramJsonObject.put("value",inputValue);
            }
        }
    }

    /**
     * 新的构建请求框架的代码<br/>
     * 走数据转换逻辑
     *
     * @param querySchema
     * @param reqData
     * @param dataDescription
     * @return
     */
    @Override
    public Map<String, Object> buildQuerySchemaByNewStrategy(JSONObject querySchema, Map<String, Object> reqData, DataDescription dataDescription) {
        // The schema is copied by serialising and parsing it, so the caller's querySchema is never
        // changed. Unlike buildQuerySchema, no dynamic filters are added on this path.
        JSONObject currentQuerySchema = JsonUtil.getObject(JsonUtil.getJsonString(querySchema));
        buildPermissionFilters(currentQuerySchema, dataDescription);

        // The dynamic schema must be present. Each of its keys is looked up in CONVERTOR_MAP. Keys
        // with no bean name are skipped, and each matched ISchemaConvertor edits
        // currentQuerySchema in place, with the shared computeList and the request data.
        JSONObject dynamicSchema = dataDescription.getDynamicSchema();
        JSONObject computeObj = dynamicSchema.getJSONObject("computeList");
        //循环遍历实现数据转换
        dynamicSchema.forEach((k,v)->{
            String beanName = CommonConstant.CONVERTOR_MAP.get(k);
            if(StringUtils.isNotEmpty(beanName)){
                ContextUtils.getBean(beanName,ISchemaConvertor.class).convert(new SchemaTransDto(currentQuerySchema, v, computeObj, reqData));
            }
        });
        // The empty action id only shows up in the log line for an unknown interval.
        doParamReplace(reqData,"",currentQuerySchema);
        return currentQuerySchema;
    }

    /**
     * 导出时用到的代码
     *
     * @param querySchema
     * @param reqData
     * @param dataDescription
     * @return
     */
    @Override
    public Map<String, Object> buildExportQuerySchema(String querySchema, Map<String, Object> reqData, DataDescription dataDescription) {
        // The schema arrives as a JSON string and is parsed fresh here, which already gives a
        // private object to change.
        JSONObject currentQuerySchema = JsonUtil.getObject(querySchema);
        buildPermissionFilters(currentQuerySchema, dataDescription);

        JSONObject dynamicSchema = dataDescription.getDynamicSchema();
        JSONObject computeObj = dynamicSchema.getJSONObject("computeList");
        // computeList is removed from the dynamic schema after it is read, but it is still passed
        // to the convertor as computeObj.
        dynamicSchema.remove("computeList");
        dynamicSchema.forEach((k,v)->{
            // 仅处理过滤条件
            if("filter".equalsIgnoreCase(k)){
                // Only the "filter" key is converted here. Its bean name is used without the empty
                // check of the other paths, so "filter" must be mapped in CONVERTOR_MAP.
                String beanName = CommonConstant.CONVERTOR_MAP.get(k);
                ContextUtils.getBean(beanName,ISchemaConvertor.class).convert(new SchemaTransDto(currentQuerySchema, v, computeObj, reqData));
            }
        });
        doParamReplace(reqData,"",currentQuerySchema);
        return currentQuerySchema;
    }

    /**
     * 创建数据服务的查询参数结构
     *
     * @param dataDescription
     * @return
     */
    @Override
    public DataCenterParamBo buildDataCenterSchema(DataDescription dataDescription) {
        // A new skeleton is used instead of a stored schema, so everything beyond the defaults
        // comes from permissions and convertors.
        JSONObject dataCenterParam = createBaseQuerySchema();
        JSONObject dynamicSchema = dataDescription.getDynamicSchema();
        // fieldMapping turns the dynamic schema's field ids into the field names the data center
        // expects. Both the permission leaves and the sort columns read it, and it takes the place
        // of reqData as the last SchemaTransDto argument for these convertors.
        JSONObject mappingFields = (JSONObject) dynamicSchema.get("fieldMapping");
        // The permission filter is written before the convertors run, so any convertor that
        // touches "filter" sees it already in place.
        buildDatasetPermission(dataCenterParam, dataDescription.getDatasetPermissions(), mappingFields);
        JSONObject computeObj = dynamicSchema.getJSONObject("computeList");
        //循环遍历实现数据转换
        dynamicSchema.forEach((k,v)->{
            // 根据变量去执行
            String beanName = CommonConstant.DATA_CENTER_CONVERTOR_MAP.get(k);
            if(StringUtils.isNotEmpty(beanName)){
                // Only keys found in DATA_CENTER_CONVERTOR_MAP lead to a convertor. Other keys,
                // such as "sort", are handled outside this loop.
                ContextUtils.getBean(beanName,ISchemaConvertor.class).convert(new SchemaTransDto(dataCenterParam, v, computeObj, mappingFields));
            }
        });
        // Sort columns are returned next to the query parameters rather than inside them.
        JSONArray orderColumns = buildOrderColumns(dynamicSchema.getJSONArray("sort"),computeObj,mappingFields);
        return new DataCenterParamBo(dataCenterParam, orderColumns);
    }


    /**
     * The flags are stored as the strings "1" and "false", not as number or boolean. All
     * collections start empty, ready for convertors to append to.
     */
    private JSONObject createBaseQuerySchema() {
        JSONObject querySchema = new JSONObject();
        querySchema.put("dataType", "1");
        querySchema.put("distinct", "false");
        querySchema.put("dimensions", new JSONArray());
        querySchema.put("measures", new JSONArray());
        querySchema.put("filter", new JSONObject());
        querySchema.put("havingFilters", new JSONArray());
        querySchema.put("computedFields", new JSONArray());
        return querySchema;
    }

    /**
     *处理排序数据<br/>
     * 1.处理排序字段中计算字段的场景<br/>
     * 2.转化为查询引擎能处理的数据
     */
    private JSONArray buildOrderColumns(JSONArray sort,JSONObject computeObj,JSONObject mappingFields){
        // A null or empty sort gives an empty array, never null.
        if(CollectionUtils.isEmpty(sort)){
            return new JSONArray();
        }
        JSONArray newSort = new JSONArray();
        sort.forEach(item->{
            JSONObject jsonObject = (JSONObject) item;
            JSONObject dataObject = jsonObject.getJSONObject("dataObject");
            String field = dataObject.getString("content");
            String contentType = dataObject.getString("contentType");
            // A calculated sort column is traced to its first function's first param. For example,
            // content "c1" with computeList {"c1":[{"params":[{"content":"f7"}]}]} becomes field
            // "f7". That id is then mapped through fieldMapping, and an unmapped id gives a null
            // field.
            if("calculate".equals(contentType)){
                //查询计算字段真实的业务字段号
                JSONArray function = computeObj.getJSONArray(field);
                JSONArray params = function.getJSONObject(0).getJSONArray("params");
                JSONObject fieldParam = params.getJSONObject(0);
                field = fieldParam.getString("content");
            }
            String order = jsonObject.getString("order");
            JSONObject sortSchemaObj = new JSONObject();
            sortSchemaObj.put("field",mappingFields.get(field));
            sortSchemaObj.put("order",order);
            newSort.add(sortSchemaObj);
        });
        return newSort;
    }

    /**
     * 组装数据资料查询的权限过滤参数
     */
    private void buildDatasetPermission(JSONObject querySchema, JSONArray permissions, JSONObject mappingFields) {
        // With no dataset permissions, the skeleton's empty filter object stays as it is.
        if(CollectionUtils.isEmpty(permissions)){
            return;
        }
        JSONArray children = new JSONArray();
        // Each permission tree becomes one child, and null results are dropped. All children are
        // ANDed under a new root that replaces the skeleton filter.
        permissions.forEach(permission -> {
            DataCenterFilterNode filterNode = processDatasetFilter((JSONObject)permission, mappingFields);
            if(filterNode != null){
                children.add(JSONObject.toJSON(filterNode));
            }
        });
        JSONObject filter = new JSONObject();
        filter.put("logical","and");
        filter.put("children",children);
        querySchema.put("filter",filter);
    }

    /**
     * 递归处理数据资料的权限过滤参数
     */
    private DataCenterFilterNode processDatasetFilter(JSONObject filter, JSONObject mappingFields) {
        // Only an empty or null map gives null. A logical node whose children are all empty is
        // still returned, with no children.
        if(MapUtils.isEmpty(filter)){
            return null;
        }
        DataCenterFilterNode filterNode = new DataCenterFilterNode();
        String logic = filter.getString("filterType");
        if("and".equalsIgnoreCase(logic)||"or".equalsIgnoreCase(logic)){
            filterNode.setLogical(logic);
            JSONArray children = filter.getJSONArray("filterValue");
            for(int i=0;i<children.size();i++){
                JSONObject child = children.getJSONObject(i);
                DataCenterFilterNode childNode = processDatasetFilter(child,mappingFields);
                if(childNode != null){
                    filterNode.getChildren().add(childNode);
                }
            }
        }else{
            // 不是逻辑实质节点
            filterNode.setLeftValue(mappingFields.getString(filter.getString("filterField")));
            // The operator comes from the dataset-specific comparison map. filterType values
            // outside that map give a null operator.
            filterNode.setOperator(CommonConstant.DATASET_PERMISSION_FILTER_TYPE_COMPARISON_MAP.get(filter.getString("filterType")));
            filterNode.setRightValue(filter.getString("filterValue"));
            // 均按const处理
            filterNode.setRightType("const");
        }
        return filterNode;
    }

    /**
     * 追加动态筛选字段
     *
     * @param querySchema
     * @param dataDescription
     */
    private void buildDynamicFilters(JSONObject querySchema,DataDescription dataDescription) {
        // Dynamic filters are added only when the schema has measures, so schemas without measures
        // pass through unchanged.
        if(dataDescription == null){
            return;
        }
        if(CollectionUtils.isEmpty(querySchema.getJSONArray("measures"))){
            return;
        }
        // 获取字符型数据项
        List<DataItem> items =  dataDescription.getDataItems().stream().filter(dataItem -> dataItem.getType().equalsIgnoreCase("string")).collect(Collectors.toList());
        // showFieldsMapping is inverted from key→name to name→key. Two keys sharing one name make
        // Collectors.toMap throw IllegalStateException.
        JSONObject showFieldsMapping = querySchema.getJSONObject("showFieldsMapping");
        Map<String,String> newMap = showFieldsMapping.entrySet().stream()
            .collect(Collectors.toMap(entry -> entry.getValue().toString(), entry -> entry.getKey()));
        // 1、处理 字符型的动态筛选
        if(!CollectionUtils.isEmpty(items)){
            // Each string data item whose name is a mapped display name gets a param and a
            // matching "eq" filter, linked by a shared random key. Example: mapping
            // {"f3":"region"} and item "region" give a param with value "region" and a filter with
            // leftValue "f3". doParamReplace later replaces "region" with reqData["region"].
            for(DataItem item : items){
                if(!newMap.containsKey(item.getName())){
                    continue;
                }
                String uuid = UUID.randomUUID().toString();
                JSONObject paramJsonObject = new JSONObject();
                paramJsonObject.put("field",item.getName());
                paramJsonObject.put("name",item.getName());
                paramJsonObject.put("dataType",0);
                paramJsonObject.put("releaseFlag",0);
                paramJsonObject.put("key",uuid);
                paramJsonObject.put("value",item.getName());
                paramJsonObject.put("required","0");
                // The schema must already hold a "params" array and a "filter" with a "children"
                // array, or these appends fail.
                querySchema.getJSONArray("params").add(paramJsonObject);

                JSONObject filterJsonObject = new JSONObject();
                filterJsonObject.put("leftValue",newMap.get(item.getName()));
                filterJsonObject.put("operator","eq");
                filterJsonObject.put("rightValue",item.getName());
                filterJsonObject.put("rightType","param");
                filterJsonObject.put("key",uuid);
                filterJsonObject.put("logical","and");
                filterJsonObject.put("children",new JSONArray());
                querySchema.getJSONObject("filter").getJSONArray("children").add(filterJsonObject);
            }
        }
        // 2、处理 时间型动态筛选
        if(!CollectionUtils.isEmpty(dataDescription.getDimensions())){
            // A dimension listed in the description that maps to a schema field keeps that field
            // from getting defaultValue "auto". Other dimensions with aggregation not set to "N"
            // and a dataType other than 7 or 1 get "auto".
            boolean match = dataDescription.getDimensions().stream().anyMatch(item -> newMap.containsKey(item));
            if(match){
                // The map goes from schema field key to dimension name. Dimensions that share the
                // same mapped key make toMap throw.
                Map<String,String> map = dataDescription.getDimensions().stream().filter(item -> newMap.get(item) != null)
                        .collect(Collectors.toMap(item -> newMap.get(item),item->item));
                querySchema.getJSONArray("dimensions").stream()
                        .filter(o -> !"N".equals(((JSONObject) o).getString("isEnableAggregate")))
                        .filter(o-> ((JSONObject)o).getInteger("dataType") != 7&&((JSONObject)o).getInteger("dataType") != 1)
                        .filter(o-> !map.containsKey(((JSONObject)o).getString("field")))
                        .forEach(o->((JSONObject)o).put("defaultValue","auto"));
            }else{
                // When no listed dimension is mapped, the same "auto" rule applies to every
                // qualifying schema dimension.
                querySchema.getJSONArray("dimensions").stream()
                        .filter(o -> !"N".equals(((JSONObject) o).getString("isEnableAggregate")))
                        .filter(o-> ((JSONObject)o).getInteger("dataType") != 7&&((JSONObject)o).getInteger("dataType") != 1)
                        .forEach(o->((JSONObject)o).put("defaultValue","auto"));
            }

        }else{
            // With no dimensions in the description, the "auto" default is applied exactly as in
            // the no-match case.
            querySchema.getJSONArray("dimensions").stream()
                    .filter(o -> !"N".equals(((JSONObject) o).getString("isEnableAggregate")))
                    .filter(o-> ((JSONObject)o).getInteger("dataType") != 7&&((JSONObject)o).getInteger("dataType") != 1)
                    .forEach(o->((JSONObject)o).put("defaultValue","auto"));
        }
    }

    /**
     * 追加权限过滤项
     *
     * @param querySchema
     * @param dataDescription
     */
    private void buildPermissionFilters(JSONObject querySchema,DataDescription dataDescription){
        // Front-end permissions win. Dataset permissions are used only when getPermissions() is
        // empty. In both modes the existing filter is kept as the first child of a new AND root.
        if(dataDescription == null){
            return;
        }
        JSONObject showFieldsMapping = querySchema.getJSONObject("showFieldsMapping");
        Map<String,String> mapping = showFieldsMapping.entrySet().stream()
            .collect(Collectors.toMap(entry -> entry.getValue().toString(), entry -> entry.getKey()));
        // 使用前端权限模式，此时过滤树的根节点是个逻辑节点
        JSONObject permissions = dataDescription.getPermissions();
        if(!CollectionUtils.isEmpty(permissions)){
            FilterNode filterNode = processFilter(permissions,mapping);
            // processFilter gives null only when the root itself is a leaf on an unmapped field.
            // In that case the schema filter is left untouched.
            if(filterNode != null) {
                JSONObject filter = new JSONObject();
                JSONArray children = new JSONArray();
                filter.put("logical", "and");
                filter.put("children", children);
                children.add(querySchema.getJSONObject("filter"));
                children.add(JSONObject.toJSON(filterNode));
                querySchema.put("filter", filter);
            }
        }else if(!CollectionUtils.isEmpty(dataDescription.getDatasetPermissions())){ // 使用后台配置权限模式
            // 此时有多个过滤树，它们的根节点都是逻辑节点，需要把它合并为1个
            JSONArray children = new JSONArray();
            children.add(querySchema.getJSONObject("filter"));
            dataDescription.getDatasetPermissions().forEach(permission -> {
                FilterNode filterNode = processFilter((JSONObject)permission,mapping);
                if(filterNode != null){
                    children.add(JSONObject.toJSON(filterNode));
                }
            });
            JSONObject filter = new JSONObject();
            filter.put("logical","and");
            filter.put("children",children);
            // The existing filter is kept as the first child, so the permission trees are ANDed
            // with it rather than replacing it.
            querySchema.put("filter",filter);
        }
    }

    /**
     * 遍历过滤树加工汇总生成过滤节点数据
     * @param filter
     * @return
     */
    private FilterNode processFilter(JSONObject filter, Map<String,String> mapping){
        // The tree is rebuilt with display names turned into schema field keys. Example: with
        // mapping {"region":"f3"}, a leaf on "region" gets leftValue "f3", while a leaf on "city"
        // returns null and is left out of its parent. A logical node stays in the tree even if all
        // its children are dropped.
        FilterNode filterNode = new FilterNode();
        String logic = filter.getString("filterType");
        if("and".equalsIgnoreCase(logic)||"or".equalsIgnoreCase(logic)){
            filterNode.setLogical(logic);
            JSONArray children = filter.getJSONArray("filterValue");
            for(int i=0;i<children.size();i++){
                JSONObject child = children.getJSONObject(i);  
                FilterNode childNode = processFilter(child, mapping);
                if(childNode != null){
                    filterNode.getChildren().add(childNode);
                }
            }
        }else{
            // 字段没有映射的不用加
            if (!mapping.containsKey(filter.getString("filterField"))){
                return null;
            }
            // 不是逻辑实质节点
            filterNode.setLeftValue(mapping.get(filter.getString("filterField")));
            // The operator is looked up in the front-end permission map, which is separate from
            // the one used for dataset permissions.
            filterNode.setOperator(CommonConstant.PERMISSION_FILTER_TYPE_COMPARISON_MAP.get(filter.getString("filterType")));
            filterNode.setRightValue(filter.getString("filterValue"));
            // 均按const处理
            filterNode.setRightType("const");
        }
        return filterNode;
    }

    /**
     * A non-null value is returned as it is. Otherwise paramDefault.method chooses a DateUtils
     * date, or "custom" takes paramDefault.value. Without paramDefault, the result is null with a
     * warning.
     */
    private String getValue(JSONObject paramJsonObject,String val){
        if (val != null){
            return val;
        }
        if(!paramJsonObject.containsKey("paramDefault")){
            LOGGER.warn("图谱中的条件参数并未获得且未设定default默认值");
            return null;
        }

        JSONObject paramDefault = paramJsonObject.getJSONObject("paramDefault");
        String method = paramDefault.getString("method");

        // A paramDefault without "method" means switching on a null String, which throws
        // NullPointerException.
        switch (method){
            case "firstDayOfMonthYearAgo":
                val = DateUtils.firstDayOfMonthYearAgo("");
                break;
            case "firstDateOfLastMonth":
                val = DateUtils.getfirstDayOfLastMonth("");
                break;
            case  "lastDateOfLastMonth":
                val = DateUtils.getLastDayOfLastMonth("");
                break;
            case "firstDayOfThisYear":
                val = DateUtils.firstDayOfThisYear();
                break;
            case "lastDayOfThisYear":
                val = DateUtils.lastDayOfThisYear();
                break;
            case "firstDateOfMonth":
                val = DateUtils.firstDayOfThisMonth();
                break;
            case "lastDateOfMonth":
                val = DateUtils.lastDayOfThisMonth();
                break;
            case "custom":
                val = paramDefault.getString("value");
                break;
            // An unknown method leaves val null, so the param value becomes null.
            default:
                LOGGER.warn("未识别的 method 类型: {}", method);
        }
        return val;
    }


}
