/*
 * Exports detail rows for a set of metrics. Each metric's query schemas are fetched from the theme
 * map client. A count pass over every schema then decides whether the combined total is small
 * enough. If it is, each schema is paged through the datasource proxy and the rows are merged per
 * actionId. The request token and locale, read once from the service context, are passed to every
 * count and query call. checkQuery must run before the detail loop, because doQuery on its own
 * only rejects a single schema once it reaches 150000 rows.
 */
package com.drarenor.athena.executionengine.service.facade.export;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.model.BasePage;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.model.Metric;
import com.drarenor.athena.executionengine.model.input.ExportInput;
import com.drarenor.athena.executionengine.service.client.IThemeMapClient;
import com.drarenor.athena.executionengine.service.facade.schema.ISchemaBuilder;
import com.drarenor.athena.executionengine.util.JsonUtil;
import com.drarenor.athena.smartdata.sdk.DatasourceProxyInitialize;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "engineExportFacade")
public class ExportFacade implements IExportFacade {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportFacade.class);

    @Autowired
    private IThemeMapClient themeMapClient;

    @Autowired
    private ISchemaBuilder schemaBuilder;

    @Override
    public List<ExportDataDto> exportData(ExportInput exportInput) {
        // 参数准备
        String token = DWServiceContext.getContext().getToken();
        // The locale comes straight from the request headers and is passed through unchanged, even
        // when the header is absent.
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");

        List<Metric> metrics = exportInput.getMetrics();
        // A null or empty metric list returns an empty mutable list before any remote call is
        // made.
        if(CollectionUtils.isEmpty(metrics)) {
            return Lists.newArrayList();
        }

        // Only distinct ids count toward METRICS_NUM. Duplicate Metric entries with the same id
        // still run their own counts and queries later.
        Set<String> metricIds = metrics.parallelStream().map(Metric::getMetricId).collect(Collectors.toSet());
        if(metricIds.size() > ModuleProperty.METRICS_NUM) {
            LOGGER.warn("导出指标个数不能大于5个");
            return Lists.newArrayList();
        }
        // Each value is expected to hold actionId, actionName, querySchema, productLine and an
        // optional response.field array.
        JSONObject jsonObject = themeMapClient.queryMetricQuerySchema(metricIds);
        //检查查询是否有效，小于5000条，有效，则继续走业务逻辑，返回明细和表头；无效，返回空
        if(!checkQuery(metrics, jsonObject, exportInput, token, locale)) {
            LOGGER.warn("存在明细超过5000条数据，无法导出");
            return Lists.newArrayList();
        }

        //先收集各个方案的应用明细数据
        Map<String, List<Object>> dataMap = new HashMap<>();
        // Holds one header entry per actionId; the row data is attached only after every schema
        // has been queried.
        List<ExportDataDto> exportDataDos = Lists.newArrayList();

        // Metrics are processed one after another, but each metric's schemas run in a parallel
        // stream, so the shared dataMap and exportDataDos are touched only inside synchronized
        // blocks.
        metrics.forEach(item -> {
            JSONArray metricQuerySchema = jsonObject.getJSONArray(item.getMetricId());
            //筛选条件等
            JSONObject metricCondition = item.getMetricCondition();

            metricQuerySchema.parallelStream().forEach(metricDefine -> {
                JSONObject metricDefineObj = (JSONObject) metricDefine;
                String actionId = metricDefineObj.getString("actionId");
                String actionName = ((JSONObject) metricDefine).getString("actionName");
                String schema = metricDefineObj.getString("querySchema");
                String productLine = metricDefineObj.getString("productLine");

                // A schema without a response object keeps this empty array, so buildMetadata
                // yields an empty header for it.
                JSONArray responseFields = new JSONArray();
                if(metricDefineObj.getJSONObject("response") != null) {
                    responseFields = metricDefineObj.getJSONObject("response").getJSONArray("field");
                }

                //进行明细查询拿到数据和表头
                Map<String, Object> retMap = doQuery(schema, metricCondition, exportInput, token, locale, productLine);
                // Schemas that share an actionId have their rows concatenated. For example, two
                // schemas under A returning 3 and 4 rows give one list of 7, in whatever order the
                // threads finish.
                synchronized (dataMap) {
                    dataMap.computeIfAbsent(actionId, k -> Lists.newArrayList());
                    List<Object> resultList = dataMap.get(actionId);
                    //把各个方案的数据拼接起来
                    resultList.addAll((Collection<?>)retMap.get("list"));
                }
                // This is null when doQuery stopped before any page carried meta; buildMetadata
                // then returns an empty list.
                List<Object> metadata = (List<Object>) retMap.get("metadata");
                //根据指标的响应列取表头数据
                metadata = buildMetadata(responseFields, metadata, locale);
                //放到exportDataDos中，后续填充个明细数据
                synchronized (exportDataDos) {
                    // Only the first thread to reach this point for an actionId sets the name and
                    // header. Later schemas with the same actionId contribute rows only.
                    boolean exists = exportDataDos.stream().anyMatch(dto -> dto.getActionId().equals(actionId));
                    if (!exists) {
                        exportDataDos.add(new ExportDataDto(actionId, actionName, metadata));
                    }
                }
            });
        });

        //填充相应的明细和数据
        exportDataDos.forEach(dto -> dto.setData(dataMap.get(dto.getActionId())));
        // The order of the returned list follows the order in which the parallel threads first
        // registered each actionId.
        return exportDataDos;
    }

    /**
     * Keeps the metadata entries whose columnName equals a response field's data_name, ordered by
     * the response fields and taking the first match per field. For example, fields [b, a] against
     * columns [a, b, c] give [b, a]. Fields with no matching column are skipped, and empty
     * metadata always yields an empty list.
     */
    private List<Object> buildMetadata(JSONArray responseFields, List<Object> metadata, String locale) {
        List<Object> tempMetadata = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(metadata)) {
            for (Object fieldObject : responseFields) {
                Map<String, Object> field = (Map<String, Object>) fieldObject;
                for (Object o : metadata) {
                    Map<String, Object> data = (Map<String, Object>)o;
                    if(data.get("columnName").equals(field.get("data_name"))) {
                        tempMetadata.add(o);
                        break;
                    }
                }
            }
        }
        return tempMetadata;
    }

    /**
     * 统计方案计数，累加小于5000,继续走，返回true; 大于5000. 返回false
     */
    private boolean checkQuery(List<Metric> metrics, JSONObject jsonObject, ExportInput exportInput, String token, String locale) {
        // A one-element array lets the lambda add to the running total, since a lambda cannot
        // reassign a local variable.
        Integer[] totalCnt = {0};
        metrics = Collections.synchronizedList(metrics);
        metrics.forEach(metric -> {
            JSONArray metricQuerySchema = jsonObject.getJSONArray(metric.getMetricId());
            // Each metric's schemas are counted in parallel and summed, and the metric totals are
            // added in sequence. For example, schemas counting 1200 and 800 plus another metric's
            // 3500 give 5500.
            totalCnt[0] += metricQuerySchema.parallelStream().mapToInt(obj -> {
                JSONObject metricDefineObj = (JSONObject) obj;
                String schema = metricDefineObj.getString("querySchema");
                String productLine = metricDefineObj.getString("productLine");
                return doCount(schema, metric.getMetricCondition(), exportInput, token, locale, productLine);
            }).sum();
        });
        // A total equal to METRICS_DATA_SIZE still passes; only a strictly greater total blocks
        // the export.
        if(totalCnt[0] > ModuleProperty.METRICS_DATA_SIZE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 封装请求参数，然后调用smartdata服务计数查询
     */
    private int doCount(String schema, JSONObject metricCondition, ExportInput exportInput, String token, String locale, String productLine) {
        // 动态条件
        DataDescription dataDescription = new DataDescription();
        // The metric's filter conditions become the dynamic part of the schema. doQuery builds its
        // schema the same way, so counts and fetched rows use identical filters.
        dataDescription.getDynamicSchema().putAll(metricCondition);

        //权限
        JSONObject permissions = exportInput.getPermissions();
        // Roles are passed to the datasource whenever permissions exist, whether or not a row rule
        // matches this product line.
        List roles = null;
        JSONArray rows = null;
        if (MapUtils.isNotEmpty(permissions)) {
            roles = permissions.getJSONArray("roles");
            rows = permissions.getJSONArray("rows");
        }
        if (CollectionUtils.isNotEmpty(rows)) {
            for (int i = 0; i < rows.size(); i++) {
                JSONObject rowJson = rows.getJSONObject(i);
                // The first row whose productLine equals the schema's productLine supplies the row
                // permission. With no match, no row permission is set.
                if (productLine.equals(rowJson.getString("productLine"))) {
                    dataDescription.setPermissions(rowJson.getJSONObject("row"));
                    break;
                }
            }
        }
        //构造querySchema
        Map<String, Object> querySchema = schemaBuilder.buildExportQuerySchema(schema, new HashMap<>(), dataDescription);
        // productLine is added after building, so it is sent alongside whatever the builder
        // produced.
        querySchema.put("productLine", productLine);
        
        String datasource = exportInput.getDatasource();
        String userId = exportInput.getUserId();
        //访问datasource数据源
        Map<String, Object> bmd = DatasourceProxyInitialize.countData(datasource, querySchema, exportInput.getTenantId(), locale, token, userId, exportInput.getTenantId(), exportInput.getEocMaps(), roles, "");
        // A missing data map or total key counts as 0. Otherwise total is cast directly to int.
        Map<String, Object> detail = (Map)bmd.get("data");
        if(detail != null && !detail.isEmpty() && detail.containsKey("total")) {
            return (int) detail.get("total");
        } else {
            return 0;
        }
    }

     /**
      * Builds the same filtered, permission-scoped query as doCount, then requests pages until the
      * collected rows reach the reported total or a response is empty or incomplete. It returns
      * the rows under "list" and the last page's meta under "metadata".
      */
     private Map<String, Object> doQuery(String schema, JSONObject metricCondition, ExportInput exportInput, String token, String locale, String productLine) {
        Map<String, Object> result = new HashMap<>();
        // 动态条件
        DataDescription dataDescription = new DataDescription();
        dataDescription.getDynamicSchema().putAll(metricCondition);

        //权限
        JSONObject permissions = exportInput.getPermissions();
        List roles = null;
        JSONArray rows = null;
        if (MapUtils.isNotEmpty(permissions)) {
            roles = permissions.getJSONArray("roles");
            rows = permissions.getJSONArray("rows");
        }
        if (CollectionUtils.isNotEmpty(rows)) {
            for (int i = 0; i < rows.size(); i++) {
                JSONObject rowJson = rows.getJSONObject(i);
                if (productLine.equals(rowJson.getString("productLine"))) {
                    dataDescription.setPermissions(rowJson.getJSONObject("row"));
                    break;
                }
            }
        }
        //构造querySchema
        Map<String, Object> querySchema = schemaBuilder.buildExportQuerySchema(schema, new HashMap<>(), dataDescription);
        querySchema.put("productLine", productLine);
        try {
            // The page comes from the schema when present, otherwise a default page is used. The
            // same BasePage object is advanced on each loop pass.
            BasePage basePage = createBasePage(querySchema);
            querySchema.put("page",basePage);
            List<Object> list = new ArrayList<>();
            Map<String, Object> bmd;
            String datasource = exportInput.getDatasource();
            String userId = exportInput.getUserId();
            long startTime = System.currentTimeMillis();
            List<Object > meta=null;
            while(true){
                //访问datasource数据源
                bmd = DatasourceProxyInitialize.getData(datasource, querySchema,
                        exportInput.getTenantId(), locale, token, userId, exportInput.getTenantId(), exportInput.getEocMaps(), roles, "");
                // The generated querySql is logged for every page at error level.
                if (bmd != null && bmd.get("data") != null) {
                    LOGGER.error("bmd的sql为:{}",JsonUtil.getJsonString(((Map)bmd.get("data")).get("querySql")));
                }

                if(bmd == null || bmd.isEmpty()) {
                    break;
                }
                Map<String, Object> detail = (Map)bmd.get("data");

                if(detail == null || detail.isEmpty() || !detail.containsKey("total") || !detail.containsKey("data")) {
                    break;
                }
                // 返回dcp对象类型与其他数据类型不一样
                Integer total = "dcp".equals(datasource) ? Integer.parseInt((String)detail.get("total")) : (int)detail.get("total");
                // A total of 0 ends the loop with an empty list; a total of 150000 or more aborts
                // the whole export.
                if(total == 0) {
                    break;
                } else if(total >= 150000) {
                    // 单个查询方案数据量上限为15W
                    throw new BusinessException("单个查询方案数据量超出限制");
                }
                // Meta is overwritten on every page, so the header returned is the one from the
                // last non-empty page.
                meta = (List<Object>)detail.get("meta");
                List<Object> pageData = (List<Object>)detail.get("data");
                if(CollectionUtils.isEmpty(pageData)) {
                    break;
                }
                list.addAll(pageData);
                // For example, with a total of 250 and 100-row pages, the list holds 100, then
                // 200, then 250 after the third page, which stops the loop.
                if(list.size() >= total) {
                    break;
                }
                // The same BasePage instance is put back into the schema with the next page number
                // for the following request.
                basePage.setPageNo(basePage.getPageNo() + 1);
                querySchema.put("page", basePage);
            }
            long timeTaken = System.currentTimeMillis() - startTime;
            LOGGER.info(String.format("查询耗时:%sms，查询笔数:%s,查询方案:%s", timeTaken, list.size(), JSONObject.toJSONString(querySchema)));
            result.put("list", list);
            result.put("metadata", meta);
            return result;
         } catch (Exception e) {
            // The failure is logged with the full schema and rethrown, so a single failing schema
            // aborts the parallel stream and the whole export.
            LOGGER.error("调用BMD获取数据异常,查询方案:{}",JSONObject.toJSONString(querySchema), e);
            throw e;
        }
    }
    /**
     * The page value is round-tripped through JSON, so both a Map and a BasePage become a fresh
     * BasePage. When the schema has no page, the default page is used.
     */
    private BasePage createBasePage(Map<String, Object> querySchema) {
        // 取查询方案中的分页信息，没有则使用默认分页
        BasePage pageObj = Optional.ofNullable(querySchema).map(map -> map.get("page"))
                .map(page -> JsonUtil.getObject(JsonUtil.getJsonString(page), BasePage.class))
                .orElse(BasePage.createDefaultPage());
        return pageObj;
    }
}
