/*
 * Abstract base for a data source that fills an action's request parameters from caller input,
 * runs a subclass query, then shapes the result with limit, single-record and data-key settings
 * and any registered processor services. In query, processParameter writes into the action's paras
 * map first, then queryCore fetches rows, the limit and keys are applied, the data processors run,
 * and the limit is applied again if needed. queryWithMetaData adds queryMetaData, which asks the
 * subclass for API metadata, runs the metadata processors and may settle the single flag from the
 * first response field. The limit, single and action paras fields are changed in place and kept on
 * the instance, so later calls see values set by earlier ones.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.datasource.DataSourceProcessService;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.convert.support.DefaultConversionService;

@Data
public abstract class DataSourceBase {

    /**
     * Converts string values to boolean or int for parameter mappings whose typeConverter names
     * one of the two supported converters.
     */
    private DefaultConversionService defaultConversionService = new DefaultConversionService();


    private String name;

    /**
     * Handed to each QueryResult before initializeDataKey, so the keys must be set before a query
     * runs for keys to be built.
     */
    private List<String> dataKeys;

    private String type;

    private String actionId;

    /**
     * Its paras map is filled in place by processParameter and never cleared, so entries from an
     * earlier call stay unless a later mapping overwrites them.
     */
    private QueryAction action;

    /**
     * Null, zero or negative means no limit; query and queryMetaData overwrite it with 1 when
     * single is true, and that value stays on the instance.
     */
    private Integer limit;

    /**
     * Three states: null means not yet known, and queryMetaData then derives it from the first
     * response field of the master metadata and stores it.
     */
    private Boolean single;

    private List<MetadataField> metadataFields;

    /**
     * Run in list order; only entries of type "service" with a non-blank serviceName are used,
     * each resolved to a Spring bean by that name.
     */
    List<DataSourceProcessor> dataSourceProcessors;

    private HashMap<String,Object> extendedData;

    /**
     * 获取多笔数据
     *
     * @param executeContext 上下文
     * @param parameter      参数
     * @param sortInfo       排序信息
     * @param searchInfo     查询信息
     * @param pageInfo       分页信息
     * @return 数据
     */
    public QueryResult queryWithMetaData(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // The data query runs first so the metadata step works on a filled result; a single flag
        // derived there is set on this result and kept for later calls.
        QueryResult queryResult = query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        this.queryMetaData(executeContext, parameter, queryResult);

        return queryResult;
    }

    public QueryResult query(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {

        // Parameters are merged into the action before queryCore so the subclass reads the
        // converted and nested values.
        this.processParameter(parameter,executeContext);

        QueryResult queryResult = this.queryCore(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        //只取一笔时，限制数量为1
        if (this.single != null && this.single) {
            queryResult.setSingle(true);
            this.limit = 1;
        }
        if (this.limit != null && this.limit > 0) {
            queryResult.setLimit(this.limit);
        }
        // Keys are rebuilt from the rows currently in the result; without the call the result has
        // no key index for keySize.
        queryResult.setDataKeys(this.dataKeys);
        queryResult.initializeDataKey();
        // Processors run after the first limit and keys are set, so they see a limited, keyed
        // result.
        this.invokeDataProcessor(executeContext, parameter, queryResult);
        //如果经过数据加工，数据量发生改变，则需要重新判断是否有限制数量
        if (this.limit != null && this.limit > 0 && queryResult.getLimit()!=null && queryResult.size() != queryResult.getLimit()) {
            queryResult.setLimit(this.limit);
            queryResult.setDataKeys(this.dataKeys);
            queryResult.initializeDataKey();
        }
        return queryResult;
    }

    /**
     * 获取数据size
     *
     * @param executeContext 执行上下文
     * @param parameter      参数
     * @param rowSizeType    规则类型
     * @return size
     */
    @Deprecated
    public int size(ExecuteContext executeContext, Map<String, Object> parameter, String rowSizeType) {
        // Wraps the three arguments in a DataQuery and delegates to the overload below.
        return this.size(DataQuery.builder()
                .executeContext(executeContext)
                .parameter(parameter)
                .rowSizeType(rowSizeType)
                .build());
    }

    /**
     * 获取数据size
     *
     * @param dataQuery 查询条件
     * @return size
     */
    public int size(DataQuery dataQuery) {
        // Parameters are merged here before calling query, which merges them again into the same
        // paras map.
        this.processParameter(dataQuery.getParameter(),dataQuery.getExecuteContext());
        QueryResult queryResult = this.query(dataQuery.getExecuteContext(), dataQuery.getParameter(), dataQuery.getPageInfo(), dataQuery.getSortInfo(), dataQuery.getSearchInfo());
        if (this.limit != null) {
            queryResult.setLimit(this.limit);
        }
        //如果还有其它资料，那么就直接回传total的数值
        if(queryResult.isHasNext()){
            return queryResult.getTotalResults();
        }

        // "byDataKey" counts through keySize; any other value, null included, counts rows.
        if ("byDataKey".equals(dataQuery.getRowSizeType())) {
            return queryResult.keySize();
        } else {
            return queryResult.size();
        }
    }

    /**
     * Queries with no paging, sorting or search and returns a map with keys "size" and
     * "abnormalSize", both measured by key or by row depending on rowSizeType.
     */
    public Map<String, Integer> getDataSize(ExecuteContext executeContext, Map<String, Object> parameter, String rowSizeType) {
        Map<String, Integer> resultMap = new HashMap<>();
        this.processParameter(parameter,executeContext);
        QueryResult queryResult = this.query(executeContext, parameter, null, null, null);
        if (this.limit != null) {
            queryResult.setLimit(this.limit);
        }
        if ("byDataKey".equals(rowSizeType)) {
            resultMap.put("size", queryResult.keySize());
            resultMap.put("abnormalSize", queryResult.getAbnormalDataKeyIndexSize());
        } else {
            resultMap.put("size", queryResult.size());
            resultMap.put("abnormalSize", queryResult.getAbnormalDataSize());
        }
        return resultMap;
    }

    /**
     * With a non-null parameter map, values are copied into the action's paras, directly when the
     * action has no parameter mappings or mapping by mapping otherwise. With a null map, a
     * list-valued request object that metadata declares non-array is collapsed to its first
     * element. Returns early when there is no action.
     */
    protected void processParameter(Map<String, Object> parameter, ExecuteContext executeContext) {
        if (null == this.getAction()) {
            return;
        }

        if (this.getAction().getParas() == null) {
            this.getAction().setParas(new HashMap<>());
        }

        //查询请求字段的元数据
        QueryResult queryResult = new QueryResult();
        queryResult.setData(new ArrayList<>());
        ApiMetadataCollection apiMetadataCollection = this.queryMetaDataCore(executeContext, parameter ,queryResult);
        List<MetadataField> requestFields = new ArrayList<>();
        if(apiMetadataCollection!=null && apiMetadataCollection.getMasterApiMetadata()!=null){
            requestFields = apiMetadataCollection.getMasterApiMetadata().getRequestFields();
        }

        if(parameter !=null){
            // Without mappings, every caller entry is copied under its own key and overwrites any
            // existing value.
            if (CollectionUtils.isEmpty(this.getAction().getActionParams())) {
                for (Map.Entry<String, Object> stringObjectEntry : parameter.entrySet()) {
                    this.getAction().getParas().put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                }
            } else {
                Map<String, Object> realParas = this.getAction().getParas();
                for (ActionParameterMapping actionParam : this.getAction().getActionParams()) {
                    // The tenant id comes from the authored user when present, else from the
                    // context. A found variable is stored as its string value and a missing one as
                    // null. The mapping is then retyped to CONSTANT, so the else-if branch below
                    // handles it in this same pass and later calls never look the variable up
                    // again.
                    if ("TM_VARIABLE".equals(actionParam.getType())) {
                        //获取租户变量
                        if (StringUtils.isNotBlank(actionParam.getValue())) {
                            String tenantId = null != executeContext.getAuthoredUser() ?
                                    executeContext.getAuthoredUser().getTenantId() : executeContext.getTenantId();
                            Object value = SpringUtil.getBean(ThemeMapQueryService.class)
                                    .queryVariable(tenantId, executeContext.getLocale(), actionParam.getValue());
                            actionParam.setValue(null != value ? String.valueOf(value) : null);
                        }
                        actionParam.setType("CONSTANT");

                    }
                    if ("ACTIVE_ROW".equals(actionParam.getType())) {
                        // The value is read from the caller's parameter under the key held in
                        // actionParam.value. A missing key leaves the value null and skips the
                        // converter.
                        Object paramValue = parameter.get(actionParam.getValue());
                        if (paramValue != null && actionParam.getTypeConverter() != null) {
                            //扩展类型转换
                            if ("stringToBooleanConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = this.defaultConversionService.convert(paramValue.toString(), boolean.class);
                            } else if ("stringToNumberConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = this.defaultConversionService.convert(paramValue.toString(), int.class);
                            }
                        }
                        // A dotted name such as "filter.id" targets key "id" inside paras entry
                        // "filter"; only the first two segments are used, so "a.b.c" writes key
                        // "b" inside "a".
                        String conName = actionParam.getName();
                        if (conName.contains(".")) {
                            String[] conNames = conName.split("\\.");
                            Object p = realParas.get(conNames[0]);
                            if (p != null) {
                               // JSONObject is checked before Map, and JSONArray before List,
                               // because the json-lib types implement those interfaces and would
                               // otherwise take the plain branch.
                               if (p instanceof JSONObject) {
                                    JSONObject pJson = (JSONObject) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof Map) {
                                    Map pJson = (Map) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof JSONArray) {
                                    JSONArray pJsonArray = (JSONArray) p;
                                    // Only JSONObject elements get the key; other element types in
                                    // the array are left unchanged.
                                    for (Object oJson : pJsonArray.toArray()) {
                                        if (oJson instanceof JSONObject) {
                                            JSONObject pJson = (JSONObject) oJson;
                                            pJson.put(conNames[1], paramValue);
                                        }
                                    }
                                } else if (p instanceof List) {
                                    List pJsonArray = (List) p;
                                    // An empty list gets one new map only when a value exists; in
                                    // a non-empty list each map element is updated, and a null
                                    // value removes the key instead of storing null.
                                    if (pJsonArray.size() == 0) {
                                        Map paraData = new HashMap<>();
                                        if (paramValue != null) {
                                            paraData.put(conNames[1], paramValue);
                                            pJsonArray.add(paraData);
                                        }
                                    } else {
                                        for (Object o : pJsonArray) {
                                            if (o instanceof Map) {
                                                Map pJson = (Map) o;
                                                if (paramValue != null) {
                                                    pJson.put(conNames[1], paramValue);
                                                } else {
                                                    pJson.remove(conNames[1]);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No container exists yet, so one is built; a null value leaves
                                // the child map empty. Metadata that does not mark the field as a
                                // non-array object gives a list, which is empty when the map is.
                                Map paraData = new HashMap<>();
                                if (paramValue != null) {
                                    paraData.put(conNames[1], paramValue);
                                }
                                if(!requestIsArray(requestFields,conNames[0])){
                                    realParas.put(conNames[0], paraData);
                                }else {
                                    List<Object> o = new ArrayList<>();
                                    if(MapUtils.isNotEmpty(paraData)){
                                        o.add(paraData);
                                    }
                                    realParas.put(conNames[0], o);
                                }
                            }
                        } else {
                            // Undotted names are written directly, a null value included.
                            realParas.put(actionParam.getName(), paramValue);
                        }
                    } else if ("ACTIVE_ROW_CONSTANT".equals(actionParam.getType()) || "CONSTANT".equals(actionParam.getType())) {
                        // The value is taken from the mapping itself. Unlike ACTIVE_ROW, a null
                        // value is stored rather than removed, and an empty list stays empty.
                        Object paramValue = actionParam.getValue();
                        if (paramValue != null && actionParam.getTypeConverter() != null) {
                            //扩展类型转换
                            if ("stringToBooleanConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = this.defaultConversionService.convert(paramValue.toString(), boolean.class);
                            } else if ("stringToNumberConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = this.defaultConversionService.convert(paramValue.toString(), int.class);
                            }
                        }
                        String conName = actionParam.getName();
                        if (conName.contains(".")) {
                            String[] conNames = conName.split("\\.");
                            Object p = realParas.get(conNames[0]);
                            if (p != null) {
                               if (p instanceof JSONObject) {
                                    JSONObject pJson = (JSONObject) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof Map) {
                                    Map pJson = (Map) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof JSONArray) {
                                    JSONArray pJsonArray = (JSONArray) p;
                                    for (Object oJson : pJsonArray.toArray()) {
                                        if (oJson instanceof JSONObject) {
                                            JSONObject pJson = (JSONObject) oJson;
                                            pJson.put(conNames[1], paramValue);
                                        }
                                    }
                                } else if (p instanceof List) {
                                    List pJsonArray = (List) p;
                                    for (Object o : pJsonArray) {
                                        if (o instanceof Map) {
                                            Map pJson = (Map) o;
                                            pJson.put(conNames[1], paramValue);
                                        }
                                    }
                                }
                            } else {
                                // A new container always holds the key, even when the value is
                                // null, so a list built here always has one element.
                                Map paraData = new HashMap<>();
                                paraData.put(conNames[1], paramValue);
                                if(!requestIsArray(requestFields,conNames[0])){
                                    realParas.put(conNames[0], paraData);
                                }else {
                                    List<Object> o = new ArrayList<>();
                                    o.add(paraData);
                                    realParas.put(conNames[0], o);
                                }
                            }
                        } else {
                            realParas.put(actionParam.getName(), paramValue);
                        }
                    }
                }
            }
        }else{
            // Nothing to reshape without existing paras or mappings.
            if(MapUtils.isEmpty(this.getAction().getParas())){
                return;
            }
            if(CollectionUtils.isEmpty(this.getAction().getActionParams()) || this.getAction().getActionParams().size() == 0){
                return;
            }
            Map<String, Object> realParas = this.getAction().getParas();
            // Only the first mapping's name decides which paras entry is reshaped; for a dotted
            // name its part before the first dot is used.
            String conNames = this.getAction().getActionParams().get(0).getName();
            if(conNames.contains(".")){
                String[] conNamesArray = conNames.split("\\.");
                conNames = conNamesArray[0];
            }

            // E.g. paras {"filter":[{"id":1}]} with request metadata declaring "filter" a
            // non-array object becomes {"filter":{"id":1}}; an empty list or a non-list value is
            // left as it is.
            if(!requestIsArray(requestFields,conNames)){
                if(!(realParas.get(conNames) instanceof List)){
                    return;
                }
                // The JSON round trip turns the stored elements into maps; the first element is
                // parsed again below and written back as the entry's value.
                List paras = JsonUtils.jsonToListObject(JsonUtils.objectToString(realParas.get(conNames)), Map.class);
                if(paras instanceof List && paras.size()>0){
                    Map parasMapOne = JsonUtils.jsonToListObject(JsonUtils.objectToString(realParas.get(conNames)), Map.class).get(0);
                    this.getAction().getParas().put(conNames, parasMapOne);
                }

            }

        }

    }

    /**
     * Decided by the first request field whose name matches and whose dataType is "object": an
     * array flag of true gives true, false or null gives false. An empty field list or no match
     * gives true, so unknown fields are treated as arrays.
     */
    private boolean requestIsArray(List<MetadataField> requestFields, String conNames) {
        if(CollectionUtils.isNotEmpty(requestFields)){
            for (MetadataField metadataField : requestFields) {
                if(conNames.equals(metadataField.getName()) && "object".equals(metadataField.getDataType())){
                    if(BooleanUtils.isTrue(metadataField.getArray())){
                        return true;
                    }else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike invokeDataProcessor, this does not filter on activePoint, so every service processor
     * with a resolvable bean gets the metadata hook.
     */
    protected void invokeMetaDataProcessor(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        if (CollectionUtils.isNotEmpty(this.dataSourceProcessors)) {
            for (DataSourceProcessor dataSourceProcessor : dataSourceProcessors) {
                if (StringUtils.isBlank(dataSourceProcessor.getServiceName()) || !"service".equals(dataSourceProcessor.getType())) {
                    continue;
                }
                // A name that resolves to no bean yields null and that processor is skipped
                // instead of failing.
                DataSourceProcessService processService = (DataSourceProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                if (processService != null) {

                    processService.handelMetadata(this,executeContext, dataSourceProcessor, queryResult);
                }
            }
        }
    }

    /**
     * Processors whose activePoint is "executeCompleted" are skipped here; the others get the
     * result after limits and keys are applied in query.
     */
    protected void invokeDataProcessor(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        if (CollectionUtils.isNotEmpty(this.dataSourceProcessors)) {
            for (DataSourceProcessor dataSourceProcessor : dataSourceProcessors) {
                if (StringUtils.isBlank(dataSourceProcessor.getServiceName())
                        || "executeCompleted".equals(dataSourceProcessor.getActivePoint()) || !"service".equals(dataSourceProcessor.getType())) {
                    continue;
                }
                DataSourceProcessService processService = (DataSourceProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                if (processService != null) {
                    processService.handelData(this,executeContext, dataSourceProcessor, queryResult);
                }
            }
        }
    }


    /**
     * 获取多笔数据 子类需要实现
     *
     * @param executeContext 上下文
     * @param parameter      参数
     * @param sortInfo       排序信息
     * @param searchInfo     查询信息
     * @param pageInfo       分页信息
     * @return 数据
     */
    protected abstract QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo);


    /**
     * @Description 补齐metaData
     */
    protected ApiMetadataCollection queryMetaData(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        // The subclass fills or returns metadata for this result; a null collection returns at
        // once and leaves the result unchanged.
        ApiMetadataCollection apiMetadataCollection = this.queryMetaDataCore(executeContext, parameter, queryResult);

        if (apiMetadataCollection == null) {
            return null;
        }

        if (queryResult != null) {
            // Metadata is attached before the processors run so they can read and change it;
            // configured metadataFields are added afterwards, creating empty master metadata if
            // none exists.
            queryResult.withMetaData(apiMetadataCollection);
            this.invokeMetaDataProcessor(executeContext, parameter, queryResult);

            if (this.metadataFields != null) {
                if (queryResult.getApiMetadataCollection().getMasterApiMetadata() == null) {
                    queryResult.getApiMetadataCollection().setMasterApiMetadata(new ApiMetadata());
                }
                queryResult.getApiMetadataCollection().getMasterApiMetadata().addVirtuallyResponseFields(this.metadataFields);
            }
            // An explicit single forces limit 1 on the instance and the result and marks the first
            // response field as non-array.
            if (this.single != null && this.single) {
                this.limit = 1;
                queryResult.setLimit(1);
                // When master metadata exists, marking the first response field as non-array
                // signals a single record.
                if (queryResult.getApiMetadataCollection().getMasterApiMetadata() != null && CollectionUtils.isNotEmpty(queryResult.getApiMetadataCollection().getMasterApiMetadata().getResponseFields())) {
                    queryResult.getApiMetadataCollection().getMasterApiMetadata().getResponseFields().get(0).setArray(false);
                }

            }
            // When single was never set, e.g. a first response field with array true gives single
            // false, and array false or null gives single true; the value is stored, so this runs
            // at most once per instance.
            if (this.single == null && apiMetadataCollection.getMasterApiMetadata() != null && CollectionUtils.isNotEmpty(apiMetadataCollection.getMasterApiMetadata().getResponseFields()) && apiMetadataCollection.getMasterApiMetadata().getResponseFields().size() > 0) {
                MetadataField metadataField = apiMetadataCollection.getMasterApiMetadata().getResponseFields().get(0);
                this.single = !BooleanUtils.isTrue(metadataField.getArray());
                queryResult.setSingle(this.single);
            }
        }

        return apiMetadataCollection;
    }

    /**
     * @Description 子类需要实现，补齐metaData
     */
    protected abstract ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult);

    /**
     * 复制不含数据加工器的副本
     *
     * @return 数据源
     */
    public DataSourceBase copyWithoutProcessor() {
        // Public entry point; each subclass supplies the copy through copyWithoutProcessorCore.
        return this.copyWithoutProcessorCore();
    }

    /**
     * 子类需要实现
     *
     * @return 数据源
     */
    protected abstract DataSourceBase copyWithoutProcessorCore();
}
