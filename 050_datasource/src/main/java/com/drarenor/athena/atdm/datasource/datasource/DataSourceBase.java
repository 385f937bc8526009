/*
 * Serves as the abstract base for data sources: subclasses supply the raw query (queryCore), the
 * metadata lookup (queryMetaDataCore) and a copy, and this class wraps them. A query first writes
 * the caller's parameter into the configured action's paras through processParameter, which itself
 * asks queryMetaDataCore for request fields. It then runs queryCore, applies single and limit,
 * builds data keys and runs Spring-resolved "service" processors. queryMetaData attaches metadata,
 * adds the locally set fields and infers single from the first response field. The fields single
 * and limit, and the action's paras and mappings, are changed in place, so later calls on the same
 * instance see those changes.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import com.drarenor.athena.atdm.thememap.CommonThemeMapService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * 抽象数据源基类
 *
 */
@Data
public abstract class DataSourceBase {
    /**
     * Used only to turn string parameter values into boolean or int for the two named type
     * converters.
     */
    private DefaultConversionService defaultConversionService = new DefaultConversionService();

    /**
     * 名称
     */
    private String name;

    /**
     * 数据键字段列表
     */
    private List<String> dataKeys;

    /**
     * 数据源类型
     */
    private String type;
    /**
     * 接口类型数据源 actionId为数据源对应的ActionId
     */
    private String actionId;

    /**
     * 数据源配置
     */
    private QueryAction action;
    /**
     * 获取指定数量,为空或不大于0时获取全部
     */
    private Integer limit;

    /**
     * 获取单个，默认为null，没有设置的话，在查询完元数据之后，会根据动作返回推算
     */
    private Boolean single;

    /**
     * 数据源输出字段
     */
    private List<MetadataField> metadataFields;

    /**
     * 数据处理器
     */
    List<DataSourceProcessor> dataSourceProcessors;

    /**
     * 扩展字段
     */
    private HashMap<String, Object> extendedData;

    /**
     * Metadata is processed after the data is already fetched. A single or limit that
     * queryMetaData sets here only marks this result and the instance; later query calls act on
     * it, but the data is not fetched again.
     */
    public QueryResult queryWithMetaData(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        QueryResult queryResult = this.query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        this.queryMetaData(executeContext, parameter, queryResult);
        return queryResult;
    }

    public QueryResult query(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // Must run before queryCore so that the action's paras already hold the caller's values.
        processParameter(parameter, executeContext);
        QueryResult queryResult = this.queryCore(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        //判断queryResult返回结果中是否只取单个数据
        if (single != null && single) {
            queryResult.setSingle(true);
            // Stored on the instance, so every later call (size, getDataSize) keeps a limit of 1.
            this.limit = 1;
        }
        // A null or non-positive limit leaves the result without a limit, which means fetch all.
        if (this.limit != null && this.limit > 0) {
            queryResult.setLimit(this.limit);
        }

        queryResult.setDataKeys(this.dataKeys);
        // The keys must be set before initializeDataKey builds the key index from them.
        queryResult.initializeDataKey();
        // 执行自定义处理器
        this.invokeDataProcessor(executeContext, parameter, queryResult);
        // Processors may change the row count. For example, with limit 1 and processors leaving 3
        // rows, 3 != 1, so the limit is set again and the data keys are rebuilt from the changed
        // rows.
        if (this.limit != null && this.limit > 0 && queryResult.getLimit() != null && queryResult.size() != queryResult.getLimit()) {
            queryResult.setLimit(this.limit);
            queryResult.setDataKeys(this.dataKeys);
            queryResult.initializeDataKey();
        }
        return queryResult;
    }


    /**
     * 获取数据大小
     *
     * @param executeContext
     * @param parameter
     * @param sizeType
     * @return
     */
    @Deprecated
    public int size(ExecuteContext executeContext, Map<String, Object> parameter, String sizeType) {
        // Packs the arguments into a DataQuery with the size type as rowSizeType, leaving page,
        // sort and search unset.
        return size(DataQuery.builder().executeContext(executeContext).parameter(parameter).rowSizeType(sizeType).build());
    }

    /**
     * 获取数据大小
     *
     * @param dataQuery
     * @return
     */
    public int size(DataQuery dataQuery) {
        processParameter(dataQuery.getParameter(), dataQuery.getExecuteContext());
        QueryResult queryResult = query(dataQuery.getExecuteContext(), dataQuery.getParameter(), dataQuery.getPageInfo(), dataQuery.getSortInfo(), dataQuery.getSearchInfo());
        if (this.limit != null) {
            queryResult.setLimit(this.limit);
        }
        // When the result reports more pages, the total from the result is returned instead of a
        // count of the loaded rows.
        if (queryResult.isHasNext()) {
            return queryResult.getTotalResults();
        } else {
            // Only "byDataKey" counts distinct data keys; any other value, null included, counts
            // rows.
            if ("byDataKey".equals(dataQuery.getRowSizeType())) {
                return queryResult.keySize();
            } else {
                return queryResult.size();
            }
        }

    }


    /**
     * Runs an unpaged, unsorted, unfiltered query and returns "size" and "abnormalSize" entries,
     * counted either by data key or by row.
     */
    public Map<String, Integer> getDataSize(ExecuteContext executeContext, Map<String, Object> parameter, String sizeType) {
        Map<String, Integer> resultMap = new HashMap<>();
        processParameter(parameter, executeContext);
        QueryResult queryResult = this.query(executeContext, parameter, null, null, null);
        if (this.limit != null) {
            queryResult.setLimit(this.limit);
        }
        if ("byDataKey".equals(sizeType)) {
            resultMap.put("size", queryResult.keySize());
            resultMap.put("abnormalSize", queryResult.getAbnormalDataKeyIndexSize());
        } else {
            resultMap.put("size", queryResult.size());
            resultMap.put("abnormalSize", queryResult.getAbnormalDataSize());
        }

        return resultMap;
    }

    /**
     * 执行前处理参数，将parameter按参数配置写入动作参数中。
     */
    protected void processParameter(Map<String, Object> parameter, ExecuteContext executeContext) {
        //没有数据源配置，直接返回
        if (null == this.getAction()) {
            // With no action there is nowhere to write parameters, so nothing is changed.
            return;
        }

        if (this.getAction().getParas() == null) {
            // Gives the puts below a map to write into.
            this.getAction().setParas(new HashMap<>());
        }

        // 取动作元数据的入参字段，用于判断参数是否为数组
        QueryResult queryResult = new QueryResult();
        // Metadata is queried with an empty result only to read the request fields, which decide
        // whether a dotted parameter's container is a list or a single map.
        queryResult.setData(new ArrayList<>());
        ApiMetadataCollection apiMetadataCollection = this.queryMetaDataCore(executeContext, parameter, queryResult);
        List<MetadataField> requestFields = new ArrayList<>();
        // Without master metadata the request fields stay empty, and requestIsArray then treats
        // every name as an array.
        if (apiMetadataCollection != null && apiMetadataCollection.getMasterApiMetadata() != null) {
            requestFields = apiMetadataCollection.getMasterApiMetadata().getRequestFields();
        }

        //直接执行的时候，还没有上游的数据传进来，parameter为空
        if (parameter != null) {

            //没有配置参数信息,默认为动作中配置的参数
            if (CollectionUtils.isEmpty(this.getAction().getActionParams())) {
                // With no mappings, every parameter entry is copied as is, overwriting a
                // same-named para.
                for (Map.Entry<String, Object> stringObjectEntry : parameter.entrySet()) {
                    this.getAction().getParas().put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                }
            } else {
                //有参数信息的情况
                Map<String, Object> realParas = this.getAction().getParas();
                // Mappings are applied in list order, so a later mapping writing the same name
                // overwrites an earlier one.
                for (ActionParameterMapping actionParam : this.getAction().getActionParams()) {

                    // 常量动态化带出
                    if ("TM_VARIABLE".equals(actionParam.getType())) {
                        // The mapping's value is a variable name resolved through
                        // CommonThemeMapService under the authored user's tenant, falling back to
                        // the context tenant. The mapping object itself is rewritten to CONSTANT
                        // with the resolved value, so it goes through the constant branch below
                        // now and on every later call, without a new lookup.
                        if (StringUtils.isNotBlank(actionParam.getValue())) {
                            // 获取租户ID
                            String tenantId = null != executeContext.getAuthoredUser() ? executeContext.getAuthoredUser().getTenantId() : executeContext.getTenantId();
                            Object value = SpringUtil.getBean(CommonThemeMapService.class).queryVariable(tenantId, executeContext.getLocale(), actionParam.getValue());
                            actionParam.setValue(null != value ? String.valueOf(value) : null);
                        }
                        // 修改类型
                        actionParam.setType("CONSTANT");
                    }

                    if ("ACTIVE_ROW".equals(actionParam.getType())) {
                        // For ACTIVE_ROW the mapping value is the key looked up in the caller's
                        // parameter. A missing key gives null.
                        Object paramValue = parameter.get(actionParam.getValue());
                        // Only the two named converters act; any other converter name leaves the
                        // value unchanged.
                        if (paramValue != null && actionParam.getTypeConverter() != null) {
                            if ("stringToBooleanConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = defaultConversionService.convert(paramValue.toString(), boolean.class);
                            } else if ("stringToNumberConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = defaultConversionService.convert(paramValue.toString(), int.class);
                            }
                        }

                        String conName = actionParam.getName();
                        // "a.b" writes field b inside para a. Only the first two segments are
                        // used, so "a.b.c" still writes b into a.
                        if (conName.contains(".")) {
                            String[] conNames = conName.split("\\.");
                            Object p = realParas.get(conNames[0]);
                            if (p != null) {
                                // JSONObject is tested before Map, and JSONArray before List,
                                // because the json-lib types implement those interfaces and would
                                // otherwise take the generic branch.
                                if (p instanceof JSONObject) {
                                    JSONObject pJson = (JSONObject) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof Map) {
                                    Map pJson = (Map) p;
                                    pJson.put(conNames[1], paramValue);
                                } else if (p instanceof JSONArray) {
                                    JSONArray pJsonArray = (JSONArray) p;
                                    // Elements that are not JSONObjects are skipped.
                                    for (Object oJson : pJsonArray.toArray()) {
                                        if (oJson instanceof JSONObject) {
                                            JSONObject pJson = (JSONObject) oJson;
                                            pJson.put(conNames[1], paramValue);
                                        }
                                    }
                                } else if (p instanceof List) {
                                    List pJsonArray = (List) p;
                                    // On an empty list, an element holding the field is added only
                                    // for a non-null value, so null leaves the list empty.
                                    if (pJsonArray.size() == 0) {
                                        Map paraData = new HashMap<>();
                                        if (paramValue != null) {
                                            paraData.put(conNames[1], paramValue);
                                            pJsonArray.add(paraData);
                                        }
                                    } else {
                                        // Each map element gets the field set, or removed when the
                                        // value is null; elements that are not maps are skipped.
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
                                Map paraData = new HashMap<>();
                                if (paramValue != null) {
                                    paraData.put(conNames[1], paramValue);
                                }
                                // A new container is a single map unless the request field is an
                                // array (or unknown). In a list, an empty map is not added, so a
                                // null value yields [].
                                if (!requestIsArray(requestFields, conNames[0])) {
                                    realParas.put(conNames[0], paraData);
                                } else {
                                    List<Object> o = new ArrayList<>();
                                    if (MapUtils.isNotEmpty(paraData)) {
                                        o.add(paraData);
                                    }
                                    realParas.put(conNames[0], o);
                                }
                            }
                        } else {
                            // Undotted names are written straight into paras, null values
                            // included.
                            realParas.put(actionParam.getName(), paramValue);
                        }
                    } else if ("ACTIVE_ROW_CONSTANT".equals(actionParam.getType()) ||"CONSTANT".equals(actionParam.getType())) {
                        // For the constant types, the value comes from the mapping itself and
                        // passes through the same converters.
                        Object paramValue = actionParam.getValue();
                        if (paramValue != null && actionParam.getTypeConverter() != null) {
                            if ("stringToBooleanConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = defaultConversionService.convert(paramValue.toString(), boolean.class);
                            } else if ("stringToNumberConverter".equals(actionParam.getTypeConverter())) {
                                paramValue = defaultConversionService.convert(paramValue.toString(), int.class);
                            }
                        }

                        String conName = actionParam.getName();
                        // Unlike ACTIVE_ROW, nulls are written rather than removed. An empty list
                        // stays empty, and a new container always holds the key, even with a null
                        // value.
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
                                Map paraData = new HashMap<>();
                                paraData.put(conNames[1], paramValue);
                                if (!requestIsArray(requestFields, conNames[0])) {
                                    realParas.put(conNames[0], paraData);
                                } else {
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

        } else {

            //如果动作当前没有配置入参，即无需处理参数，直接返回
            if (MapUtils.isEmpty(this.getAction().getParas())) {
                // The parameter is null (direct execution): with no paras there is nothing to
                // adjust.
                return;
            }

            //如果参数配置为空，无需从外部获取，同时已经存在参数，直接返回
            if (CollectionUtils.isEmpty(this.getAction().getActionParams()) || this.getAction().getActionParams().size() == 0) {
                // With no mappings, the existing paras are kept as they are.
                return;
            }

            Map<String, Object> realParas = this.getAction().getParas();

            //取第一个参数配置的顶层名称
            String conNames = this.getAction().getActionParams().get(0).getName();
            // Only the first mapping's top-level name is examined; for example "order.id" gives
            // "order".
            if (conNames.contains(".")) {
                conNames = conNames.split("\\.")[0];
            }

            //如果是数组型，不处理
            if (requestIsArray(requestFields, conNames)) {
                // Array-typed request fields, and names missing from the metadata, keep their
                // list.
                return;
            }

            //如果是非数组的对象，判断是否为[]多条记录
            if (!(realParas.get(conNames) instanceof List)) {
                // Only a list stored under a non-array request field needs reducing.
                return;
            }

            // A JSON round trip normalizes the list into plain maps.
            List paras = JsonUtils.jsonToListObject(JsonUtils.objectToString(realParas.get(conNames)), Map.class);
            if (!(paras instanceof List) || paras.size() <= 0) {
                return;
            }

            // The list is replaced by its first element only; for example [{id:1},{id:2}] becomes
            // {id:1}.
            Map parasMapOne = (Map) JsonUtils.jsonToListObject(JsonUtils.objectToString(realParas.get(conNames)), Map.class).get(0);
            this.getAction().getParas().put(conNames, parasMapOne);
        }

    }

    /**
     * Returns false only for a request field with this name whose type is "object" and whose array
     * flag is not true. An empty list, a missing name, or a same-named field of another type all
     * give true.
     */
    private boolean requestIsArray(List<MetadataField> requestFields, String conNames) {
        if (CollectionUtils.isNotEmpty(requestFields)) {
            for (MetadataField metadataField : requestFields) {
                if (conNames.equals(metadataField.getName())) {
                    // A same-named field that is not of type object does not end the loop; the
                    // search goes on to later fields.
                    if ("object".equals(metadataField.getDataType())) {
                        if (BooleanUtils.isTrue(metadataField.getArray())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 元数据执行自定义处理器
     **/
    protected void invokeMetaDataProcessor(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        // Only processors of type "service" with a non-blank service name run, in list order. A
        // name with no matching bean is skipped without error.
        if (CollectionUtils.isNotEmpty(dataSourceProcessors)) {
            for (DataSourceProcessor dataSourceProcessor : dataSourceProcessors) {
                if (!StringUtils.isBlank(dataSourceProcessor.getServiceName())
                        && "service".equals(dataSourceProcessor.getType())) {
                    DataSourceProcessService processService = (DataSourceProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                    if (processService != null) {
                        processService.handelMetadata(this, executeContext, dataSourceProcessor, queryResult);
                    }
                }
            }
        }
    }

    /**
     * 数据执行自定义处理器
     **/
    protected void invokeDataProcessor(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        if (CollectionUtils.isNotEmpty(dataSourceProcessors)) {
            for (DataSourceProcessor dataSourceProcessor : dataSourceProcessors) {
                // Same lookup as for metadata, except that processors whose active point is
                // "executeCompleted" are left out here.
                if (!StringUtils.isBlank(dataSourceProcessor.getServiceName())
                        && !"executeCompleted".equals(dataSourceProcessor.getActivePoint())
                        && "service".equals(dataSourceProcessor.getType())) {
                    DataSourceProcessService processService = (DataSourceProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                    if (processService != null) {
                        processService.handelData(this, executeContext, dataSourceProcessor, queryResult);
                    }
                }
            }
        }
    }

    /**
     * Subclasses fetch the raw data using the paras that processParameter has already filled.
     */
    protected abstract QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo);

    protected ApiMetadataCollection queryMetaData(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        ApiMetadataCollection apiMetadataCollection = this.queryMetaDataCore(executeContext, parameter, queryResult);
        // With no metadata, the result is left untouched and null is returned.
        if (apiMetadataCollection == null) {
            return null;
        }
        if (queryResult != null) {
            // Processors run before the local fields are added, so they see only the fetched
            // metadata.
            queryResult.withMetaData(apiMetadataCollection);
            //注入自定义处理器
            this.invokeMetaDataProcessor(executeContext, parameter, queryResult);
            //当存在本地设置的元数据属性时，需要调整
            if (this.metadataFields != null) {
                if (queryResult.getApiMetadataCollection().getMasterApiMetadata() == null) {
                    // An empty master is created so that the local fields always have somewhere to
                    // go.
                    queryResult.getApiMetadataCollection().setMasterApiMetadata(new ApiMetadata());
                }
                queryResult.getApiMetadataCollection().getMasterApiMetadata().addVirtuallyResponseFields(this.metadataFields);
            }
            //判断queryResult返回结果中是否只取单个数据  单是精确匹配  没有则根据动作的返回参数进行推算
            if (this.single != null && this.single) {
                // An explicit single forces a limit of 1 on both the instance and the result, and
                // marks the first response field as not an array.
                this.limit = 1;
                queryResult.setLimit(1);
                if (queryResult.getApiMetadataCollection().getMasterApiMetadata() != null
                        && CollectionUtils.isNotEmpty(queryResult.getApiMetadataCollection().getMasterApiMetadata().getResponseFields())) {
                    queryResult.getApiMetadataCollection().getMasterApiMetadata().getResponseFields().get(0).setArray(false);
                }
            }
            // An unset single is inferred once and stored on the instance: it is true when the
            // first response field is not flagged as an array. A later query call then applies a
            // limit of 1.
            if (this.single == null && apiMetadataCollection.getMasterApiMetadata() != null) {
                if (CollectionUtils.isNotEmpty(apiMetadataCollection.getMasterApiMetadata().getResponseFields())) {
                    MetadataField metadataField = null;
                    if (apiMetadataCollection.getMasterApiMetadata().getResponseFields().size() > 0) {
                        metadataField = apiMetadataCollection.getMasterApiMetadata().getResponseFields().get(0);
                        this.single = !BooleanUtils.isTrue(metadataField.getArray());
                        queryResult.setSingle(this.single);
                    }
                }
            }
        }
        return apiMetadataCollection;
    }

    /**
     * 返回数据源自定义的元数据信息
     *
     * @param executeContext
     * @param parameter
     * @param queryResult
     * @return
     */
    protected abstract ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult);

    /**
     * Delegates to the subclass, which decides what is copied.
     */
    public DataSourceBase copyWithoutProcessor() {
        return this.copyWithoutProcessorCore();
    }

    protected abstract DataSourceBase copyWithoutProcessorCore();
}
