/*
 * Fetches all rows for a data-pull node and returns them as one list. It first picks the product
 * line and applies row-level permissions to the context's shared DataDescription. It then builds a
 * query schema and pages through DatasourceProxyInitialize.getData, adding rows until the reported
 * total is reached or a page comes back empty. A total of 150000 or more aborts the pull with an
 * overflow error. On success it records debug SQL, writes timing and warning logs, and marks the
 * context successful. On any exception it fills the context's ErrorLog when possible, logs the
 * failure, marks the context failed and rethrows.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.aop.ActionMock;
import com.drarenor.athena.executionengine.core.aop.Debug;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.ErrorLog;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.model.BasePage;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.service.facade.schema.ISchemaBuilder;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.drarenor.athena.executionengine.util.JsonUtil;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.drarenor.athena.smartdata.sdk.DatasourceProxyInitialize;
import com.drarenor.athena.smartdata.sdk.exception.CustomException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据表拉取节点
 */
@Service("BMDGeneralAction")
public class BMDGeneralAction extends ActionBase {

    /**
     * Number of getData calls above which a warning log is written when the page size is below
     * 10000. It does not stop the paging loop.
     */
    private static final int MAX_CYCLES = 20;
    private static final Logger LOGGER = LoggerFactory.getLogger(BMDGeneralAction.class);

    @ActionMock
    @Debug
    @SuppressWarnings("unchecked")
    @Override
    protected Object actionExecute(ExecuteContext context, Map<String, Object> reqMap, ActionParam actionParam) {
        // Declared outside the try so the catch block can log it. It is still null if the failure
        // happens before the schema is built.
        Map<String, Object> querySchema = null;
        try {
            String productLine;
            // The product line comes from the node metadata and falls back to "ERP" when the key
            // is absent. It is used both to choose permissions and as a query parameter.
            if(actionParam.getMetaObj().containsKey("productLine")){
                productLine = actionParam.getMetaObj().getString("productLine");
            }else {
                productLine = "ERP";
            }
            //行级权限功能 >>>>
            DataDescription dataDescription = context.getInputParam().getDataDescription();
            // For a non-dataset, only the first row whose productLine matches supplies the
            // permissions. If no row matches, the permissions are left as they were. For a
            // dataset, the whole productLineRows array is copied into datasetPermissions through a
            // JSON round trip.
            if (!dataDescription.isDataset() && dataDescription.getProductLineRows()!=null&& !dataDescription.getProductLineRows().isEmpty()){
                for(int i=0;i<dataDescription.getProductLineRows().size();i++){
                    JSONObject rowJson = dataDescription.getProductLineRows().getJSONObject(i);
                    if (productLine.equals(rowJson.getString("productLine"))){
                        dataDescription.setPermissions(rowJson.getJSONObject("row"));
                        break;
                    }
                }
            }else if (dataDescription.isDataset()){
                JSONArray datasetPermissions = JSONArray.parseArray(JSONObject.toJSONString(dataDescription.getProductLineRows()));
                dataDescription.setDatasetPermissions(datasetPermissions);
            }
            //行级权限功能结束 <<<<<
            if (!CollectionUtils.isEmpty(context.getInputParam().getParam())) {
                // Input parameters are merged into reqMap before the schema is built. They
                // overwrite any keys reqMap already has.
                reqMap.putAll(context.getInputParam().getParam());
            }
            // A non-empty dynamic schema selects the new strategy builder. Otherwise the builder
            // also receives the action id.
            if (!CollectionUtils.isEmpty(context.getInputParam().getDataDescription().getDynamicSchema())) {
                querySchema = ContextUtils.getBean(ISchemaBuilder.class).buildQuerySchemaByNewStrategy(actionParam.getQuerySchema(), reqMap, context.getInputParam().getDataDescription());
            } else {
                querySchema = ContextUtils.getBean(ISchemaBuilder.class).buildQuerySchema(actionParam.getQuerySchema(), reqMap, actionParam.getActionId(), context.getInputParam().getDataDescription());
            }

            // The page comes from the schema's "page" entry, converted through JSON, or is a
            // default page. This one BasePage object is changed in place on every loop pass.
            final BasePage basePage = createBasePage(querySchema);
            querySchema.put("page", basePage);
            querySchema.put("productLine",productLine);
            List<Object> list = new ArrayList<>();
            String datasource = (String) context.getInputParam().getSysParam().get("dataSource");
            //额外参数-用户编码userId
            String userId = (String) context.getInputParam().getSysParam().get("userId");
            // Timing covers only the paging loop.
            long startTime = System.currentTimeMillis();
            // Counts getData calls. It starts at 1 and goes up once before each further request,
            // so after n calls it equals n.
            int cycles = 1;
            List<String> querySql = null;
            // The loop ends on any of these: an empty or null response, missing "total" or "data"
            // keys, a total of zero, an empty page, or enough rows collected. It throws when the
            // total reaches the limit.
            while (true) {
                Map<String, Object> bmd = DatasourceProxyInitialize.getData(datasource
                        , querySchema, context.getTenantId()
                        , context.getLocale(), context.getToken(), userId, context.getRouterKey(), context.getInputParam().getEocMaps(), context.getInputParam().getRoles(),String.valueOf(context.getMessageId()));
                if (bmd != null && !bmd.isEmpty()) {
                    final Map<String, Object> detail = (Map<String, Object>) bmd.get("data");
                    if (detail == null || detail.isEmpty() || !detail.containsKey("total") || !detail.containsKey("data")) {
                        break;
                    }
                    //dcp返回的total为String，其他为Integer
                    Integer total = "dcp".equals(datasource) ? Integer.parseInt((String) detail.get("total")) : ((Integer) detail.get("total"));
                    if (total == 0) {
                        break;
                    }

                    // Overwritten on every page, so only the last page's SQL is kept.
                    querySql = (List<String>)detail.get("querySql");
                    //数据量达到15万时终止拉取
                    if (total >= 150000) {
                        context.setExecuteStatus(false);
                        //错误信息记录到上下文，错误码交由前端判断
                        ErrorLog errorLog = buildErrorLog(actionParam);
                        context.setErrorLog(errorLog);
                        throw new BusinessException(ErrorCodeEnum.ACTION_PULLING_DATA_OVERFLOW);
                    }

                    List<Object> pageData = (List<Object>) detail.get("data");
                    if (CollectionUtils.isEmpty(pageData)) {
                        break;
                    }
                    // Example: total 250 with pageSize 100 fetches pages giving 100, then 200,
                    // then 250 rows. It stops after the third call with cycles equal to 3.
                    list.addAll(pageData);

                    // Paging continues until the list reaches total; a page with no rows ends it.
                    if (list.size() >= total) {
                        break;
                    } else {
                        // Asks for the next page number on the following request. The same
                        // BasePage is stored back under "page".
                        basePage.setPageNo(basePage.getPageNo() + 1);
                        querySchema.put("page", basePage);
                        cycles++;
                    }

                } else {
                    break;
                }
            }
            // 如果开启调试，记录查询sql
            if (context.isDebug() && !CollectionUtils.isEmpty(querySql)) {
                context.getQuerySqlMap().put(actionParam.getActionId(),querySql);
            }
            //从querySchema中获取page信息 如果 page中的pageSize<10000 并且 循环次数已经大于20次，返回日志 P.EE.500.0017;
            BasePage pageObj = Optional.ofNullable(querySchema).map(e -> e.get("page"))
                    .map(e -> JsonUtil.getObject(JsonUtil.getJsonString(e), BasePage.class))
                    .orElse(BasePage.createDefaultPage());
            Integer pageSize = pageObj.getPageSize();
            // Example: pageSize 500 with 21 calls writes warning P.EE.500.0017. A pageSize of
            // 10000 or more never triggers it.
            if (pageSize < 10000 && cycles > MAX_CYCLES) {
                LogUtils.buildAgileLog("executeBmdAction", "P.EE.500.0017",
                        "actionId:" + actionParam.getActionId() + ",action入参:" + JSONObject.toJSONString(reqMap)
                                + "，查询方案:" + JSONObject.toJSONString(querySchema)
                        , "BMD调用边缘次数超过20次", "建议将pageSize设置为大于等于10000的值");
            }
            long timeTaken = System.currentTimeMillis() - startTime;
            LOGGER.info(String.format("actionId：%s，查询耗时:%sms，查询笔数:%s,查询方案:%s", actionParam.getActionId(), timeTaken, list.size(), JSONObject.toJSONString(querySchema)));
            LogUtils.buildAgileLog("executeBmdAction", LogUtils.SUCCESS,
                    "actionId:" + actionParam.getActionId() + ",action入参:" + JSONObject.toJSONString(reqMap)
                            + "，查询方案:" + JSONObject.toJSONString(querySchema)
                    , "数据笔数：" + list.size(), "");

            // Success is set only after the loop and all logging have finished.
            context.setExecuteStatus(true);

            return list;
        } catch (Exception e) {
            // Only a CustomException is turned into an ErrorLog here, and only if no log was set
            // earlier.
            if(context.getErrorLog() == null && e instanceof CustomException){
                ErrorLog errorLog = getErrorLog(actionParam, (CustomException) e);
                context.setErrorLog(errorLog);
            }
            // Picks the text for the failure log. A NullPointerException gets a fixed name, a
            // CustomException gets its error message, and anything else gets getMessage().
            String message = e.getMessage();
            if (e instanceof NullPointerException) {
                message = "NullPointerException";
            } else if (e instanceof CustomException) {

                message = ((CustomException) e).getErrorMessage();
            }
            LogUtils.buildAgileLog("executeBmdAction", "U.EE.500.0013",
                    "actionId:" + actionParam.getActionId() + ",action入参:" + JSONObject.toJSONString(reqMap)
                            + "，查询方案:" + JSONObject.toJSONString(querySchema)
                    , "代码报错，失败原因:【" + message + "】", "请联系系统管理员");
            context.setExecuteStatus(false);
            LOGGER.error("调用BMD获取数据异常,查询方案:{}", JSONObject.toJSONString(querySchema), e);
            // The original exception is rethrown after the context has been marked failed.
            throw e;
        }
    }

    /**
     * Builds the overflow ErrorLog. The code and message come from ACTION_PULLING_DATA_OVERFLOW,
     * the location and guidance name the action id, and the timestamp is the current time.
     */
    private ErrorLog buildErrorLog (ActionParam actionParam ) {
        ErrorLog errorLog = new ErrorLog();
        errorLog.setErrorCode(ErrorCodeEnum.ACTION_PULLING_DATA_OVERFLOW.getCode());
        errorLog.setErrorLocation("数据拉取组件，actionId:" + actionParam.getActionId());
        errorLog.setErrorDescription("单个查询方案数据量超出限制");
        errorLog.setErrorTimestamp(DateUtils.getCurrentDateTime());
        errorLog.setErrorMessage(ErrorCodeEnum.ACTION_PULLING_DATA_OVERFLOW.getMessage());
        errorLog.setPossibleCausesAndGuidance("数据量超出限制，请尝试添加更多的筛选条件进行查询,节点id:" + actionParam.getActionId());
        return  errorLog;
    }

    /**
     * Copies a CustomException's code and message into a new ErrorLog. It adds a location and
     * guidance that include the action id.
     */
    private static ErrorLog getErrorLog(ActionParam actionParam, CustomException customException) {
        ErrorLog errorLog = new ErrorLog();
        errorLog.setErrorCode(customException.getErrorCode());
        errorLog.setErrorLocation("数据拉取组件，actionId:" + actionParam.getActionId());
        errorLog.setErrorDescription(customException.getErrorMessage());
        errorLog.setErrorTimestamp(DateUtils.getCurrentDateTime());
        errorLog.setErrorMessage(customException.getErrorMessage());
        errorLog.setPossibleCausesAndGuidance("请检查数据拉取节点配置是否正常,节点id:" + actionParam.getActionId());
        return errorLog;
    }

    /**
     * Merges a dynamic schema into querySchema in place and returns it. Dimensions whose field is
     * absent from the dynamic dimensions get defaultValue "auto". Measures are replaced outright.
     * Dynamic filters are combined with the original filter under one "and" node.
     */
    private Map<String, Object> generatePocSchema(JSONObject querySchema, Object schemaObj) {
        JSONObject dynamicSchema = (JSONObject) schemaObj;
        //如果不为空进行合并
        if (!CollectionUtils.isEmpty(dynamicSchema.getJSONArray("dimensions"))) {
            JSONArray dynamicDimensions = dynamicSchema.getJSONArray("dimensions");
            // Collectors.toMap throws IllegalStateException if two dynamic dimensions share the
            // same field.
            Map<String, String> map = dynamicDimensions.stream().collect(Collectors.toMap(e -> ((JSONObject) e).getString("field"), e -> ((JSONObject) e).getString("field")));
            querySchema.getJSONArray("dimensions").stream().filter(e -> !map.containsKey(((JSONObject) e).getString("field"))).forEach(e -> ((JSONObject) e).put("defaultValue", "auto"));
        }
        if (!CollectionUtils.isEmpty(dynamicSchema.getJSONArray("measures"))) {
            querySchema.fluentRemove("measures").put("measures", dynamicSchema.getJSONArray("measures"));
        }
        if (!CollectionUtils.isEmpty(dynamicSchema.getJSONArray("filter"))) {
            JSONObject filter = new JSONObject();
            JSONArray children = new JSONArray();
            filter.put("logical", "and");
            filter.put("children", children);
            children.addAll(dynamicSchema.getJSONArray("filter"));
            // The original filter is added as the last child, after the dynamic filters.
            children.add(querySchema.getJSONObject("filter"));
            querySchema.put("filter", filter);

        }
        return querySchema;
    }

    /**
     * Returns the schema's "page" entry converted through JSON to a BasePage. If the schema or its
     * page is null, it returns BasePage.createDefaultPage().
     */
    private BasePage createBasePage(Map<String, Object> querySchema) {
        BasePage pageObj = Optional.ofNullable(querySchema).map(e -> e.get("page"))
                .map(e -> JsonUtil.getObject(JsonUtil.getJsonString(e), BasePage.class)).orElse(BasePage.createDefaultPage());

        return pageObj;
    }

    /**
     * 如果没有数据，从meta中获取数据，构建默认数据
     */
    @SuppressWarnings("unchecked")
    private void createDefaultData(List<Object> list, Map<String, Object> detail) {
        // Without a "meta" entry, nothing is added to the list.
        if (!detail.containsKey("meta")) {
            return;
        }
        final List<Object> meta = (List<Object>) detail.get("meta");
        Map<String, Object> defaultData = new HashMap<>();
        for (Object metaObj : meta) {
            Map<String, Object> entry = (Map<String, Object>) metaObj;
            // Maps each column type code to a placeholder value. Codes 0, 2, 1 or 7, 3 and 4 give
            // "", 0, the current date, 0.0f and false. Any other code adds no entry. A null code
            // fails when it is unboxed.
            switch ((Integer) entry.get("columnDataType")) {
                case 0:
                    defaultData.put((String) entry.get("columnName"), "");
                    break;
                case 2:
                    defaultData.put((String) entry.get("columnName"), 0);
                    break;
                case 1:
                case 7:
                    defaultData.put((String) entry.get("columnName"), new Date());
                    break;
                case 3:
                    defaultData.put((String) entry.get("columnName"), 0.0f);
                    break;
                case 4:
                    defaultData.put((String) entry.get("columnName"), false);
                    break;
            }

        }
        // Exactly one placeholder row is added, even when meta is empty.
        list.add(defaultData);
    }
}
