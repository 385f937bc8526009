/*
 * Builds the rows of the execution view for one tenant: a list of maps, one per stuck error
 * message, per heartbeat or per error-free project log, assembled from error messages and from
 * project, monitor, task and activity logs loaded through the DAOs and grouped and sorted by
 * LogManipulateService. execute either returns every row or, when an app or project code is given,
 * the same rows kept only where those codes match; both paths pick generateStuckResult and/or
 * generateSuccessResult from the condition and then sort by request time. Shared helpers fill each
 * row with names localized by the request's locale header and with the exception summary and retry
 * solution. queryErrorPoject is a separate path that returns the serial numbers of error projects
 * whose monitor logs' detect data contain the requested values, matched by substring or by a
 * key/value regex built from escaped input.
 */
package com.drarenor.athena.itsys.api.service.processor;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.itsys.api.service.request.ErrorProjectRequest;
import com.drarenor.athena.itsys.api.service.response.ErrorProjectResonse;
import com.drarenor.athena.itsys.dao.ActivityLogDao;
import com.drarenor.athena.itsys.dao.ErrorMessageDao;
import com.drarenor.athena.itsys.dao.ErrorSummaryDao;
import com.drarenor.athena.itsys.dao.MonitorLogDao;
import com.drarenor.athena.itsys.dao.ProjectLogDao;
import com.drarenor.athena.itsys.dao.TaskLogDao;
import com.drarenor.athena.itsys.enums.ActivityLogConditionEnum;
import com.drarenor.athena.itsys.enums.ExecutionViewSearchEnum;
import com.drarenor.athena.itsys.enums.LocaleEnum;
import com.drarenor.athena.itsys.enums.LogAttributeEnum;
import com.drarenor.athena.itsys.enums.MappingTypeEnum;
import com.drarenor.athena.itsys.enums.ProjectLogConditionEnum;
import com.drarenor.athena.itsys.enums.TaskLogConditionEnum;
import com.drarenor.athena.itsys.model.ActivityLog;
import com.drarenor.athena.itsys.model.ErrorMessage;
import com.drarenor.athena.itsys.model.ErrorSummary;
import com.drarenor.athena.itsys.model.MonitorLog;
import com.drarenor.athena.itsys.model.ProjectLog;
import com.drarenor.athena.itsys.model.TaskLog;
import com.drarenor.athena.itsys.service.JsonManipulateService;
import com.drarenor.athena.itsys.service.LogManipulateService;
import com.drarenor.athena.itsys.util.StringUtil;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton. Its fields hold only injected collaborators, one shared mapper and formatter,
 * and class-level constants, so every per-request value lives in locals or in the row list passed
 * between the generate methods.
 */
@Service
public class ProjectViewProcessor {

    @Autowired
    private ErrorMessageDao errorMessageDao;

    @Autowired
    private ProjectLogDao projectLogDao;

    @Autowired
    private ActivityLogDao activityLogDao;

    @Autowired
    private TaskLogDao taskLogDao;

    @Autowired
    private MonitorLogDao monitorLogDao;

    @Autowired
    private ErrorSummaryDao errorSummaryDao;

    @Autowired
    private LogManipulateService logManipulateService;

    @Autowired
    private JsonManipulateService jsonManipulateService;

    protected final Log log = LogFactory.getLog(this.getClass());

    /**
     * One mapper is shared by all calls. Here it only parses the retry JSON in
     * setExceptionContentAndSolution and creates the empty rowData arrays in
     * generateSuccessResult.
     */
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Renders every request_time, error_time and created_time in the rows at second precision.
     * FastDateFormat is thread-safe, so one instance serves concurrent requests to this singleton.
     */
    private FastDateFormat formatToSecond = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Error code whose ErrorSummary is used when an error message's own code has no summary rows;
     * only the first summary found for it is read.
     */
    private static String UNDEFINED_ERROR_CODE = "P.Itsys.500.9999";

    /**
     * Read once from application config when the class loads. It is prefixed to the path taken
     * from an error message's retry JSON to form reExecuteUrl.
     */
    private static String TASKENGINE_URL = DWApplicationConfigUtils.getProperty("taskengineUrl");

    /**
     * Also read once at class load. setExceptionContentAndSolution tests it with String.contains,
     * so a summary code passes when it appears anywhere inside this configured text, not only as a
     * whole entry.
     */
    private static String RETRY_ERROR_CODE = DWApplicationConfigUtils.getProperty("retry.error.code");

    /**
     * 查詢執行視角數據，未指定應用編碼與項目編碼時全查
     *
     * @throws ParseException
     * @throws IOException
     * @throws JsonMappingException
     * @throws JsonParseException
     * @throws DWHttpFailedException
     */
    public Map<String, Object> execute(String appCode,String tmProjectCode,String tenantId,String queryStartDate,String queryEndDate,String condition) throws JsonParseException, JsonMappingException, IOException, ParseException, DWHttpFailedException, URISyntaxException {
        // This list is filled only on the filtered path; the unfiltered path builds and returns
        // its own map.
        List<Map<String, Object>> sourceIdInfoArynode = new ArrayList<>();
        // Filtering is skipped only when StringUtil.isEmptyOrSpace reports both codes empty. One
        // non-empty code is enough to route through sourceNoSearch, which generates the same rows
        // and then keeps those whose appCode and/or projectCode match.
        if(StringUtil.isEmptyOrSpace(appCode)&&StringUtil.isEmptyOrSpace(tmProjectCode)){
            return fullSearch(tenantId,queryStartDate,queryEndDate,condition);
        }else{
            sourceIdInfoArynode = sourceNoSearch(sourceIdInfoArynode,tenantId,queryStartDate,queryEndDate,condition,appCode,tmProjectCode);
        }
        // Both paths wrap the rows under the single key "list", so callers receive the same shape
        // either way.
        Map tReturn = new HashMap();
        tReturn.put("list",sourceIdInfoArynode);
        return tReturn;
    }

    /**
     * 点全查
     * @return
     */
    private Map<String,Object> fullSearch(String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition) throws ParseException, DWHttpFailedException, ClientProtocolException, URISyntaxException, IOException {
        List<Map<String, Object>> sourceIdInfoArynode = new ArrayList<>();
        // A blank condition means STUCK. For SUCCESS and TOTAL both generators append to the same
        // list, stuck rows first. generateStuckResult also receives the condition and uses it to
        // choose which error codes to keep. A condition equal to none of the three types generates
        // nothing, and an empty list is returned.
        if(StringUtil.isEmptyOrSpace(pCondition)){
            pCondition =  ExecutionViewSearchEnum.STUCK.getType();
        }
        if(pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())){
            generateStuckResult(sourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }else if(pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())){
            generateStuckResult(sourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
            generateSuccessResult(sourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }else if(pCondition.equals(ExecutionViewSearchEnum.TOTAL.getType())){
            generateStuckResult(sourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
            generateSuccessResult(sourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }
        // Rows from both generators are merged into one order by their request_time value,
        // whatever order they were appended in.
        sourceIdInfoArynode = jsonManipulateService.sortJsonArrayByAttribute(sourceIdInfoArynode, LogAttributeEnum.REQUEST_TIME.getAttribute(), true);
        Map tReturn = new HashMap();
        tReturn.put("list",sourceIdInfoArynode);
        return tReturn;
    }

    /**
     * 获取异常详情和处理办法
     * @param pTargetNode
     * @param pErrorMessage
     */
    private void setExceptionContentAndSolution(Map<String,Object> pTargetNode,ErrorMessage pErrorMessage,String pLocale){
        // The lookup is by the message's own error code; a null or empty result switches to the
        // UNDEFINED_ERROR_CODE summary. Either way only the first summary is read, and the locale
        // picks its zh_TW, zh_CN or en_US cause. Any other locale, including the "" the generators
        // pass for a missing header, uses the zh_CN cause.
        List<ErrorSummary> errorSummaries = errorSummaryDao.getErrorSummaryByCode(pErrorMessage.getErrorCode());
        ErrorSummary tErrorSummary;
        if(errorSummaries==null||errorSummaries.size()==0){
            //使用预定义异常
            errorSummaries = errorSummaryDao.getErrorSummaryByCode(UNDEFINED_ERROR_CODE);
            // From here on tErrorSummary holds the fallback summary, so the RETRY_ERROR_CODE test
            // further down checks the fallback's code rather than the message's own code.
            tErrorSummary = errorSummaries.get(0);
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseEnUs());
                    break;
                default :
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                    break;
            }
        }else{
            tErrorSummary = errorSummaries.get(0);
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseEnUs());
                    break;
                default :
                    pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                    break;
            }
        }

        // A message that carries apiErrorInfo is shown as an external API error. The info and its
        // metadata are copied and healthState is "normal", while no solution, retry URL or process
        // identifiers are written.
        if(pErrorMessage.getApiErrorInfo()!=null){ //apiErrorInfo
            pTargetNode.put("hasErrorInfo",Boolean.TRUE);
            pTargetNode.put("apiErrorInfo",pErrorMessage.getApiErrorInfo());
            pTargetNode.put("apiErrorInfoMetadata",pErrorMessage.getApiErrorInfoMetadata());
            pTargetNode.put("healthState","normal");
        }else{ // 重新執行 重新啓動 請聯絡客服中心判断重试按钮颜色
            // Without a retry URL there is nothing to run again, so the solution is contact
            // customer service. With one, a non-empty actionId selects re-execution within the
            // flow, and otherwise the summary code and the stored URL path decide between
            // re-publish, restart and customer service.
            pTargetNode.put("hasErrorInfo",Boolean.FALSE);
            // 聯絡客服中心
            if(StringUtil.isEmptyOrSpace(pErrorMessage.getRetryUrl())){
                pTargetNode.put("solution",ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
            }else{
                // 在AP流程中 重新驱动流程
                if(!StringUtil.isEmptyOrSpace(pErrorMessage.getActionId())){
                    // 幂等
                    if(pErrorMessage.isIdempotency()){
                        // Only idempotent actions get REEXECUTE; non-idempotent ones get contact
                        // customer service. The solution is written before parsing, so if the
                        // retry JSON cannot be read the row keeps REEXECUTE but lacks
                        // reExecuteUrl, requestBody and requestToken.
                        pTargetNode.put("solution", ExecutionViewSearchEnum.REEXECUTE.getType());
                        try {
                            // The retry text is JSON with "url" and "requestBody". The url is
                            // appended directly to TASKENGINE_URL, and the body is re-serialized
                            // with toString. A parse error or a missing field is logged and
                            // swallowed, leaving whatever was put before it.
                            JsonNode jsonNode = mapper.readTree(pErrorMessage.getRetryUrl());
                            pTargetNode.put("reExecuteUrl", TASKENGINE_URL + jsonNode.get("url").asText());
                            pTargetNode.put("requestBody",jsonNode.get("requestBody").toString());
                            pTargetNode.put("requestToken", pErrorMessage.getToken());
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                    } else {//非幂等
                        pTargetNode.put("solution",ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                    }
                }else{ //重新启动 判断重试按钮颜色
                    try {
                        // For a code found in RETRY_ERROR_CODE, the stored URL path picks the
                        // button: "/v1/projects/re-invoke-project" gives RE_PUBLISH_PROJECT,
                        // "/v1/tasks/activity/restart" gives RESTART, and any other path gives
                        // CONTACT_CUSTOMER_SERVICE. In all three cases reExecuteUrl, requestBody
                        // and requestToken are still written.
                        if (RETRY_ERROR_CODE.contains(tErrorSummary.getCode())) {
                            JsonNode jsonNode = mapper.readTree(pErrorMessage.getRetryUrl());
                            if(jsonNode.get("url").asText().equals("/v1/projects/re-invoke-project")){//重新发布
                                pTargetNode.put("solution", ExecutionViewSearchEnum.RE_PUBLISH_PROJECT.getType());
                            }else if(jsonNode.get("url").asText().equals("/v1/tasks/activity/restart")){//重新启动
                                pTargetNode.put("solution", ExecutionViewSearchEnum.RESTART.getType());
                            }else{
                                pTargetNode.put("solution",ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                            }
                            // Unlike the REEXECUTE branch, this path inserts
                            // "/restful/standard/taskengine" between TASKENGINE_URL and the stored
                            // path. For example, the path /v1/tasks/activity/restart becomes
                            // TASKENGINE_URL followed by
                            // "/restful/standard/taskengine/v1/tasks/activity/restart".
                            pTargetNode.put("reExecuteUrl", TASKENGINE_URL + "/restful/standard/taskengine" + jsonNode.get("url").asText());
                            pTargetNode.put("requestBody",jsonNode.get("requestBody").toString());
                            pTargetNode.put("requestToken", pErrorMessage.getToken());
                        } else {
                            pTargetNode.put("solution",ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                        }
                    } catch (Exception e) {
                        // The solution in this branch is set only inside the try after readTree,
                        // so a parse failure leaves the row with no solution key at all.
                        log.error(e.getMessage(), e);
                    }
                }
            }
            // These three process identifiers are written for every message without apiErrorInfo,
            // whichever solution was chosen.
            pTargetNode.put("processSerialNumber",pErrorMessage.getProcessSerialNumber());
            pTargetNode.put("processActivityId",pErrorMessage.getProcessActivityId());
            pTargetNode.put("processActivityOid",pErrorMessage.getProcessActivityOid());
        }
    }

    /**
     * Only MonitorLog and ProjectLog are recognized. A null log writes an empty appName, and any
     * other type leaves appName unset. Locale zh_TW, zh_CN or en_US picks the matching name, and
     * anything else uses the zh_CN name. Because a switch on a null String throws
     * NullPointerException, the generators pass "" for a missing header.
     */
    private void setAppNameByLocale(Map<String,Object> pTargetNode, Object pLog,String pLocale){
        if(pLog==null){
            pTargetNode.put("appName", "");
        }else if(pLog instanceof MonitorLog){
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameEnUs());
                    break;
                default :
                    pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhCn());
                    break;
            }
        }else if(pLog instanceof ProjectLog){
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameEnUs());
                    break;
                default :
                    pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhCn());
                    break;
            }
        }
    }

    /**
     * Same locale rule as setAppNameByLocale. A null project log writes "", so the projectName key
     * is present either way.
     */
    private void setProjectNameByLocale(Map<String,Object> pTargetNode,ProjectLog pProjectLog,String pLocale){
        if(pProjectLog==null){
            pTargetNode.put("projectName", "");
        }else{
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("projectName", pProjectLog.getProjectNameEnUs());
                    break;
                default :
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhCn());
                    break;
            }
        }
    }

    /**
     * Writes the task name under the key "taskTitle". A null task log gives "", and the locale
     * fallback is zh_CN as in the other name helpers.
     */
    private void setTaskNameByLocale(Map<String,Object> pTargetNode,TaskLog pTaskLog,String pLocale){
        if(pTaskLog==null){
            pTargetNode.put("taskTitle", "");
        }else{
            switch(pLocale){
                case "zh_TW" :
                    pTargetNode.put("taskTitle", pTaskLog.getTaskNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("taskTitle", pTaskLog.getTaskNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("taskTitle", pTaskLog.getTaskNameEnUs());
                    break;
                default :
                    pTargetNode.put("taskTitle", pTaskLog.getTaskNameZhCn());
                    break;
            }
        }
    }

    /**
     * 生成停在途中的数据
     * @param pSourceIdInfoArynode
     * @param pTenantId
     * @param pQueryStartDate
     * @param pQueryEndDate
     * @param pCondition
     * @throws ParseException
     */
    private void generateStuckResult(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate
            , String pQueryEndDate, String pCondition) throws ParseException {

        // The locale is read from the header of the current call through DWServiceContext. When
        // StringUtil.isEmptyOrSpace reports it empty, "" is used, so the locale switches reach
        // their zh_CN default instead of receiving null.
        String tLocale = (String)DWServiceContext.getContext().getRequestHeader().get(LocaleEnum.LOCALE.getType());
        if(StringUtil.isEmptyOrSpace(tLocale)){
            tLocale = "";
        }
        log.info("執行視角前端查詢語系："+ tLocale);

        List<String> serialNumbers = new ArrayList<>();
        List<String> traceIds = new ArrayList<>();

        Map<String,List<ErrorMessage>> errorMessageMapByTraceId = new HashMap<>();
        Map<String, List<ErrorMessage>> errorMessageMapBySerialNumber = new HashMap<>();
        Map<String,List<ProjectLog>> projectLogMapBySerialNumber = new HashMap<>();
        Map<String,List<MonitorLog>> monitorLogMapByTraceId = new HashMap<>();

        Map<String, String> conditionMap = new HashMap<>();
        // The tenant id is stored under the literal "tenant_id" key and under the
        // ProjectLogConditionEnum.TENANT_ID name. Without a tenant, neither key is present.
        if (!StringUtil.isEmptyOrSpace(pTenantId)) {
            conditionMap.put("tenant_id", pTenantId);
            conditionMap.put(ProjectLogConditionEnum.TENANT_ID.toString(), pTenantId);
        }
        // Both dates are needed. A start without an end, or the reverse, leaves the query without
        // any date range.
        if (!StringUtil.isEmptyOrSpace(pQueryStartDate) && !StringUtil.isEmptyOrSpace(pQueryEndDate)) {
            conditionMap.put("query_start_date", pQueryStartDate);
            conditionMap.put("query_end_date", pQueryEndDate);
        }
        /*
        停在錯誤中（當項） 且是錯誤 所有滿足條件的錯誤日志
         */
        conditionMap.put("condition", "stuck");
        // The DAO condition is always "stuck" here, so STUCK, SUCCESS and TOTAL all start from the
        // same error messages. pCondition only drives the code filter below.
        conditionMap.put("is_error",String.valueOf(Boolean.TRUE));
        List<ErrorMessage> errorMessages = errorMessageDao.fetch(conditionMap);

        /*
        按查询条件过滤外部API异常数据
         */
        if(errorMessages!=null&&pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())){
            //过滤状态
            List<ErrorMessage> tRemoveApiErrorMessages = new ArrayList<>();
            // For STUCK, every message except code "P.ATDM.560.0001" is kept; for SUCCESS, below,
            // only that code is kept; TOTAL and any other condition keep all. A null DAO result
            // skips both filters. For example, codes [X, P.ATDM.560.0001] give [X] for STUCK,
            // [P.ATDM.560.0001] for SUCCESS and both for TOTAL.
            for(ErrorMessage errorMessage:errorMessages){
                /*
                查询「投入中」时仅过滤排除 code 为 P.ATDM.560.0001 的信息；
                 */
                if(!("P.ATDM.560.0001".equals(errorMessage.getErrorCode()))){
                    tRemoveApiErrorMessages.add(errorMessage);
                }
            }
            // The filtered copy replaces the list, so both groupings below, by serial number and
            // by trace id, see only the kept messages.
            errorMessages = tRemoveApiErrorMessages;
        }else if(errorMessages!=null&&pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())){
            List<ErrorMessage> tRemoveApiErrorMessages = new ArrayList<>();
            for(ErrorMessage errorMessage:errorMessages){
                /*
                查询「成功」时仅保留 code 为 P.ATDM.560.0001 的信息；
                 */
                if(("P.ATDM.560.0001".equals(errorMessage.getErrorCode()))){
                    tRemoveApiErrorMessages.add(errorMessage);
                }
            }
            errorMessages = tRemoveApiErrorMessages;
        }

        //按照流程流水Id分组
        errorMessageMapBySerialNumber = logManipulateService.mapErrorMessageByType(errorMessages, MappingTypeEnum.SERIAL_NUMBER.getType());
        // Serial numbers are taken from the grouping keys, so each appears once. This list drives
        // the bulk fetch of project, task and activity logs, which are all scoped to serial
        // numbers that have a kept error message.
        for(String serialNumber : errorMessageMapBySerialNumber.keySet()){
            serialNumbers.add(serialNumber);
        }
        //根据流程流水Id拿出所有（不管是否结束异常）的project Log
        List<ProjectLog> projectLogs = projectLogDao.getProjectLogsBySerialNumbers(serialNumbers,pTenantId);
        //project log 分类
        projectLogMapBySerialNumber = logManipulateService.mapProjectLogByType(projectLogs,MappingTypeEnum.SERIAL_NUMBER.getType());
        // The code below takes element 0 of each project-log list as the latest log for that
        // serial number, and that depends on this sort.
        logManipulateService.sortLatestProjectLog(projectLogMapBySerialNumber);
        //按照traceId分组
        errorMessageMapByTraceId = logManipulateService.mapErrorMessageByType(errorMessages,MappingTypeEnum.TRACE_ID.getType());
        // Trace ids are collected the same way to fetch the heartbeat monitor logs. Those logs are
        // grouped and sorted so element 0 is the latest heartbeat of each trace.
        for(String traceId : errorMessageMapByTraceId.keySet()){
            traceIds.add(traceId);
        }
        //根据traceId拿出所有monitor log(每次心跳数据)
        List<MonitorLog> monitorLogs = monitorLogDao.getMonitorLogsByTraceIds(traceIds,pTenantId);
        //monitor log 按traceId分组
        monitorLogMapByTraceId = logManipulateService.mapMonitorLogByType(monitorLogs,MappingTypeEnum.TRACE_ID.getType());
        //排序monitor log
        logManipulateService.sortLatestMonitorLog(monitorLogMapByTraceId);

        //根据流程流水Id拿出所有task Log
        List<TaskLog> tAllTaskLogs = taskLogDao.getTaskLogsBySerialNumbers(serialNumbers);
        //根据流程流水号拿出所有 Activity Log
        List<ActivityLog> tAllActivityLogs = activityLogDao.getActivityLogsBySerialNumbers(serialNumbers);

        // Each serial number is paired with a heartbeat by comparing every trace group's latest
        // monitor log with the trace id of the serial group's first error message only. With S
        // serial numbers and T traces, that is S×T comparisons. A match builds rows inside the
        // loop; no match falls to the monitorLogExist check after it.
        for(String serialnumber : errorMessageMapBySerialNumber.keySet()){
            boolean monitorLogExist = false; // 判断这个里是否存在心跳
            for(String traceId : monitorLogMapByTraceId.keySet()) {
                // 第一个就是最新的心跳
                MonitorLog monitorLog = monitorLogMapByTraceId.get(traceId).get(0);
                if (monitorLog.getTraceId().equals(errorMessageMapBySerialNumber.get(serialnumber).get(0).getTraceId())) {
                    // With a heartbeat, a latest project log in state 1 or 2 yields full project
                    // rows. Any other case, including no project log, takes the else branch and
                    // builds rows from the heartbeat alone. Either way one row is added for each
                    // error message of the serial number.
                    monitorLogExist = true;
                    // 最新的project log状态为1或2时带出项目及任务信息
                    if (projectLogMapBySerialNumber.get(serialnumber) != null && !projectLogMapBySerialNumber.get(serialnumber).isEmpty()
                            && (projectLogMapBySerialNumber.get(serialnumber).get(0).getState()==1 || projectLogMapBySerialNumber.get(serialnumber).get(0).getState()==2)) {
                        //根据错误日志集合拿出所有最新异常信息
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            //最新的project
                            ProjectLog projectLog = projectLogMapBySerialNumber.get(serialnumber).get(0);
                            // The node is appended before it is filled. Later puts still show in
                            // the result because the list holds the same map.
                            Map<String, Object> projectLogNode = new HashMap<>();
                            pSourceIdInfoArynode.add(projectLogNode);
                            // request_time is the project log's creation time, so all rows of one
                            // serial number share it, while error_time differs per message.
                            projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));//request_time
                            projectLogNode.put("type", "abnormal");
                            setAppNameByLocale(projectLogNode,monitorLog,tLocale);
                            projectLogNode.put("appCode", monitorLog.getAppCode());
                            projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                            setProjectNameByLocale(projectLogNode,projectLog,tLocale);
                            projectLogNode.put("projectCode", projectLog.getProjectCode());
                            projectLogNode.put("projectId", projectLog.getProjectId());
                            projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                            projectLogNode.put("state", projectLog.getState());
                            // This value may be overwritten below, by the ptm activity's sourceNo
                            // or the task log's sourceIds, when the message carries a taskUid that
                            // matches a task log.
                            projectLogNode.put("sourceId", projectLog.getSourceIds());
                            projectLogNode.put("traceId", monitorLog.getTraceId());
                            projectLogNode.put("personInChargeId", projectLog.getPersonInCharge());
                            projectLogNode.put("personInChargeName", projectLog.getPersonInChargeName());
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime()));//error_time
                            // Without a taskUid, or when no task log has that taskUid, the row
                            // gets only the project fields and the exception details.
                            if (!StringUtil.isEmptyOrSpace(errorMessage.getTaskUid())) {
                                //投入中:根据eai日志中的task_uid拿到具体的任务卡
                                Map<String, String> tTaskCondition = new HashMap<>();
                                tTaskCondition.put(TaskLogConditionEnum.TASK_UID.toString(), errorMessage.getTaskUid());
                                List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                                //结束条件是投入中的话，直接拿出来最新的任务卡判断状态
                                TaskLog taskLog = null;
                                if (taskLogs != null && !taskLogs.isEmpty()) {
                                    // Of the task logs with this taskUid, the latest is used for
                                    // the task's name and state.
                                    taskLog = logManipulateService.getLatestTaskLog(taskLogs);
                                }
                                if (taskLog != null) {
                                    //需要判断下是否完成
                                    //拿到ptm下具有结束条件的Activity
                                    //拿到错误日志中的processActivityOid
                                    Map<String, String> tActivityCondition = new HashMap<>();
                                    // Looks up the ptm activity whose uid equals the message's
                                    // processActivityOid, with the TOP_ONE_RECORD key present in
                                    // the condition; only the first result is used.
                                    tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                                    tActivityCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), errorMessage.getProcessActivityOid());
                                    tActivityCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                    List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                                    ActivityLog activityLog = null;
                                    if (activitiLogs != null && !activitiLogs.isEmpty()) {
                                        activityLog = activitiLogs.get(0);
                                    }
                                    //判断任务状态为中(暂不支持暂停)
                                    if (taskLog.getState() == 1 || taskLog.getState() == 2) {
                                        setTaskNameByLocale(projectLogNode,taskLog,tLocale);
                                    }
                                    if (activityLog != null) {
                                        projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                                    }else{
                                        projectLogNode.put("taskCardId", "");
                                    }
                                    // Card id and source id come from the ptm activity when one
                                    // was found. Otherwise the card id is "" and the source id
                                    // comes from the task log.
                                    if(activityLog != null){
                                        projectLogNode.put("sourceId", activityLog.getSourceNo());
                                    }else{
                                        projectLogNode.put("sourceId", taskLog.getSourceIds());
                                    }
                                    if (activityLog != null) {
                                        // The atmc activity with the same activity uid and task
                                        // card id supplies the performer data. Agent fields and
                                        // performerType are written only when it exists, while
                                        // performerId and performerName fall back to the ptm
                                        // activity.
                                        Map<String, String> tActivityAtmcCondition = new HashMap<>();
                                        ActivityLog activityAtmcLog = null;
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "atmc");
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), activityLog.getActivityUid());
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), activityLog.getTaskCardId());
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                        List<ActivityLog> activityAtmcLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityAtmcCondition);
                                        if (activityAtmcLogs != null && activityAtmcLogs.size() != 0) {
                                            activityAtmcLog = activityAtmcLogs.get(0);
                                        }
                                        if(activityAtmcLog!=null){
                                            projectLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                            projectLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                            projectLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                            projectLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                        }else{
                                            projectLogNode.put("performerId", activityLog.getPerformerId());
                                        }
                                        if(activityAtmcLog!=null){
                                            projectLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                        }else{
                                            projectLogNode.put("performerName", activityLog.getPerformerName());
                                        }
                                    }
                                    // Every branch ends in setExceptionContentAndSolution, so each
                                    // row gets an exceptionSummary and either apiErrorInfo or the
                                    // retry and solution fields.
                                    setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                                }else{
                                    setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                                }
                            }else {
                                setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                            }
                        }
                    }else{ // 没有生成ESD任务流
                        //根据错误日志集合拿出所有最新异常信息
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            // Heartbeat-only rows have no project fields. sourceId, traceId,
                            // appCode and ruleCode come from the monitor log, and request_time and
                            // error_time are both the error message's creation time.
                            Map<String, Object> projectLogNode = new HashMap<>();
                            setAppNameByLocale(projectLogNode,monitorLog,tLocale);
                            projectLogNode.put("sourceId", monitorLog.getSourceId());
                            projectLogNode.put("traceId", monitorLog.getTraceId());
                            projectLogNode.put("appCode", monitorLog.getAppCode());
                            projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                            pSourceIdInfoArynode.add(projectLogNode);
                            projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));//request_time
                            projectLogNode.put("type", "abnormal");
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime()));//error_time
                            setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                        }
                    }
                }
            }
            // Without a heartbeat, the latest project log decides. State 1 or 2 gives project
            // rows, any other state gives no row at all for this serial number, and no project log
            // gives bare error rows.
            if(!monitorLogExist){ //没有心跳信息 拿esd和智能填单节点异常展示
                if(projectLogMapBySerialNumber.get(serialnumber)!=null && !projectLogMapBySerialNumber.get(serialnumber).isEmpty()){
                    // 最新的project log状态不为1或2时不展示
                    if(projectLogMapBySerialNumber.get(serialnumber).get(0).getState()==1||projectLogMapBySerialNumber.get(serialnumber).get(0).getState()==2) {
                        //根据错误日志集合拿出所有最新异常信息
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            //最新的project
                            ProjectLog projectLog = projectLogMapBySerialNumber.get(serialnumber).get(0);
                            Map<String, Object> projectLogNode = new HashMap<>();
                            pSourceIdInfoArynode.add(projectLogNode);
                            // Same project fields as the heartbeat branch, except that app name,
                            // appCode and traceId come from the project log and activityType is
                            // fixed to "auto".
                            projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));//request_time
                            projectLogNode.put("type", "abnormal");
                            setAppNameByLocale(projectLogNode,projectLog,tLocale);
                            setProjectNameByLocale(projectLogNode,projectLog,tLocale);
                            projectLogNode.put("projectId", projectLog.getProjectId());
                            projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                            projectLogNode.put("projectCode", projectLog.getProjectCode());
                            projectLogNode.put("activityType","auto");
                            projectLogNode.put("state", projectLog.getState());
                            projectLogNode.put("sourceId", projectLog.getSourceIds());
                            projectLogNode.put("traceId", projectLog.getTraceId());
                            projectLogNode.put("appCode", projectLog.getAppCode());
                            projectLogNode.put("personInChargeId", projectLog.getPersonInCharge());
                            projectLogNode.put("personInChargeName", projectLog.getPersonInChargeName());
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime()));//error_time
                            if (!StringUtil.isEmptyOrSpace(errorMessage.getTaskUid())) {
                                //投入中:根据eai日志中的task_uid拿到具体的任务卡
                                Map<String, String> tTaskCondition = new HashMap<>();
                                tTaskCondition.put(TaskLogConditionEnum.TASK_UID.toString(), errorMessage.getTaskUid());
                                List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                                //结束条件是投入中的话，直接拿出来最新的任务卡判断状态
                                TaskLog taskLog = null;
                                if (taskLogs != null && !taskLogs.isEmpty()) {
                                    taskLog = logManipulateService.getLatestTaskLog(taskLogs);
                                }
                                if (taskLog != null) {
                                    //需要判断下是否完成
                                    //拿到ptm下具有结束条件的Activity
                                    //拿到错误日志中的processActivityOid
                                    Map<String, String> tActivityCondition = new HashMap<>();
                                    tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                                    tActivityCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), errorMessage.getProcessActivityOid());
                                    tActivityCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                    List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                                    ActivityLog activityLog = null;
                                    if (activitiLogs != null && !activitiLogs.isEmpty()) {
                                        activityLog = activitiLogs.get(0);
                                    }
                                    Map<String, Object> taskLogNode = new HashMap<>();
                                    // 卡片生成时间
                                    if (activityLog != null) {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                    } else {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(taskLog.getCreatedTime().getTime()));
                                    }
                                    taskLogNode.put("healthState", "abnormal");
                                    setAppNameByLocale(taskLogNode,null,tLocale);
                                    taskLogNode.put("appCode", "");
                                    setProjectNameByLocale(taskLogNode,projectLog,tLocale);
                                    setTaskNameByLocale(taskLogNode,taskLog,tLocale);
                                    //判断任务状态为中(暂不支持暂停)
                                    if (taskLog.getState() == 1 || taskLog.getState() == 2) {
                                        setTaskNameByLocale(projectLogNode,taskLog,tLocale);
                                    }
                                    if (activityLog != null) {
                                        taskLogNode.put("activityType", activityLog.getActivityType());
                                    }else{
                                        taskLogNode.put("activityType", "");
                                    }
                                    //状态
                                    if (activityLog != null) {
                                        if (activityLog.getState() == 1 || activityLog.getState() == 2) {
                                            taskLogNode.put("taskState", "continued");
                                        } else if (activityLog.getState() == 3) {
                                            taskLogNode.put("taskState", "finished");
                                        }
                                    } else {
                                        if (taskLog.getState() == 1 || taskLog.getState() == 2) {
                                            taskLogNode.put("taskState", "continued");
                                        } else if (taskLog.getState() == 3) {
                                            taskLogNode.put("taskState", "finished");
                                        }
                                    }
                                    // As in the heartbeat branch, card id and source id prefer the
                                    // ptm activity and fall back to "" and the task log's
                                    // sourceIds.
                                    if (activityLog != null) {
                                        projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                                    }else{
                                        projectLogNode.put("taskCardId", "");
                                    }
                                    if(activityLog != null){
                                        projectLogNode.put("sourceId", activityLog.getSourceNo());
                                    }else{
                                        projectLogNode.put("sourceId", taskLog.getSourceIds());
                                    }
                                    taskLogNode.put("taskId", taskLog.getTaskId());
                                    taskLogNode.put("processSerialNumber", errorMessage.getProcessSerialNumber());
                                    if (activityLog != null) {
                                        Map<String, String> tActivityAtmcCondition = new HashMap<>();
                                        ActivityLog activityAtmcLog = null;
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "atmc");
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), activityLog.getActivityUid());
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), activityLog.getTaskCardId());
                                        tActivityAtmcCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                        List<ActivityLog> activityAtmcLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityAtmcCondition);
                                        if (activityAtmcLogs != null && activityAtmcLogs.size() != 0) {
                                            activityAtmcLog = activityAtmcLogs.get(0);
                                        }
                                        if(activityAtmcLog!=null){
                                            projectLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                            projectLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                            projectLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                            projectLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                        }else{
                                            projectLogNode.put("performerId", activityLog.getPerformerId());
                                        }
                                        if(activityAtmcLog!=null){
                                            projectLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                        }else{
                                            projectLogNode.put("performerName", activityLog.getPerformerName());
                                        }
                                        if(activityAtmcLog!=null){
                                            taskLogNode.put("operate", activityAtmcLog.getOperate());
                                        }
                                        if(activityAtmcLog!=null&&activityAtmcLog.getOperateTime()!=null){
                                            taskLogNode.put("operateTime", formatToSecond.format(activityAtmcLog.getOperateTime().getTime()));
                                        }
                                    }
                                    setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                                }else{
                                    setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                                }
                            }else {
                                setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                            }
                        }
                    }
                }else{ // 没有生成esd数据
                    // Bare rows carry only times, type and exception data, with no appCode or
                    // projectCode. The code filters in sourceNoSearch therefore never keep them.
                    for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                        Map<String, Object> projectLogNode = new HashMap<>();
                        pSourceIdInfoArynode.add(projectLogNode);
                        projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));//request_time
                        projectLogNode.put("type", "abnormal");
                        projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime()));//error_time
                        setExceptionContentAndSolution(projectLogNode,errorMessage,tLocale);
                    }
                }
            }

        }
    }

    /**
     * 生成成功的结果
     * @param pSourceIdInfoArynode
     * @param pTenantId
     * @param pQueryStartDate
     * @param pQueryEndDate
     * @param pCondition
     * @throws ParseException
     */
    private void generateSuccessResult(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate
            , String pQueryEndDate, String pCondition) throws ParseException {

        // Same locale handling as generateStuckResult: an empty header becomes "", so every name
        // switch uses its zh_CN default.
        String tLocale = (String)DWServiceContext.getContext().getRequestHeader().get(LocaleEnum.LOCALE.getType());
        if(StringUtil.isEmptyOrSpace(tLocale)){
            tLocale = "";
        }
        log.info("執行視角前端查詢語系："+ tLocale);

        List<String> serialNumbers = new ArrayList<>();
        List<String> serialNumbersWithError = new ArrayList<>();
        List<String> traceIds = new ArrayList<>();

        Map<String,List<ProjectLog>> projectLogMapBySerialNumber = new HashMap<>();
        Map<String,List<ProjectLog>> projectLogMapByTraceId = new HashMap<>();

        Map<String,List<TaskLog>> taskLogMapByTaskUid = new HashMap<>();

        Map<String,List<MonitorLog>> monitorLogMapByTraceId = new HashMap<>();

        Map<String, String> conditionMap = new HashMap<>();
        // Tenant and date keys are built exactly as in generateStuckResult.
        if (!StringUtil.isEmptyOrSpace(pTenantId)) {
            conditionMap.put("tenant_id", pTenantId);
            conditionMap.put(ProjectLogConditionEnum.TENANT_ID.toString(), pTenantId);
        }
        if (!StringUtil.isEmptyOrSpace(pQueryStartDate) && !StringUtil.isEmptyOrSpace(pQueryEndDate)) {
            conditionMap.put("query_start_date", pQueryStartDate);
            conditionMap.put("query_end_date", pQueryEndDate);
        }
        /*
        成功的且无错误的所有情况
         */
        conditionMap.put("condition", pCondition);
        // Unlike generateStuckResult, the caller's condition is passed to the DAO unchanged,
        // together with is_error "true" and project state "1"; these keys form the project-log
        // query.
        conditionMap.put("is_error",String.valueOf(Boolean.TRUE));
        conditionMap.put(ProjectLogConditionEnum.STATE.toString(),"1");
        List<ProjectLog> projectLogs= projectLogDao.fetch(conditionMap);

        //project log 分类
        projectLogMapBySerialNumber = logManipulateService.mapProjectLogByType(projectLogs,MappingTypeEnum.SERIAL_NUMBER.getType());
        // Sorted so that element 0 is the latest log of each serial number, as on the stuck path.
        logManipulateService.sortLatestProjectLog(projectLogMapBySerialNumber);

        for(String serialNumber : projectLogMapBySerialNumber.keySet()){
            serialNumbers.add(serialNumber);
        }

        //根据流程流水Id拿出所有异常信息
        List<ErrorMessage> errorMessages = errorMessageDao.getErrorsBySerialNumbers(serialNumbers, pTenantId);
        //找出含有异常信息的流程流水号
        for(String serialNumber: projectLogMapBySerialNumber.keySet()){
            // A serial number is dropped as soon as one error message names it. For example,
            // project logs for S1 and S2 with an error only on S2 leave only S1 in the map.
            // Success rows therefore come only from serial numbers with no error message at all.
            for(ErrorMessage errorMessage : errorMessages){
                if(errorMessage.getProcessSerialNumber().equals(serialNumber)){
                    serialNumbersWithError.add(serialNumber);
                    break;
                }
            }
        }
        //将含有异常的流程流水号从project log分组中删除
        for (String number:serialNumbersWithError) {
            projectLogMapBySerialNumber.remove(number);
        }

        //project logs 绑定traceid
        for(String serialNumber : projectLogMapBySerialNumber.keySet()){
            // Regroups the remaining project logs by trace id, creating each list the first time
            // its trace id is seen. Several serial numbers that share a trace then appear under
            // one heartbeat.
            for(ProjectLog projectLog : projectLogMapBySerialNumber.get(serialNumber)){
                if(projectLogMapByTraceId.get(projectLog.getTraceId())!=null){
                    projectLogMapByTraceId.get(projectLog.getTraceId()).add(projectLog);
                }else{
                    List<ProjectLog> projectLogList = new ArrayList<>();
                    projectLogList.add(projectLog);
                    projectLogMapByTraceId.put(projectLog.getTraceId(),projectLogList);
                }
            }
        }

        //收集traceId
        for(String traceId : projectLogMapByTraceId.keySet()){
            // These trace ids come only from error-free serial numbers, so only their heartbeats
            // are fetched.
            traceIds.add(traceId);
        }

        //根据traceId拿出所有monitor log(每次心跳数据)
        List<MonitorLog> monitorLogs = monitorLogDao.getMonitorLogsByTraceIds(traceIds,pTenantId);
        //monitor log绑定到traceid
        monitorLogMapByTraceId = logManipulateService.mapMonitorLogByType(monitorLogs,MappingTypeEnum.TRACE_ID.getType());
        //排序监控日志
        logManipulateService.sortLatestMonitorLog(monitorLogMapByTraceId);

        // removeAll runs after the monitor fetch but before the task and activity fetches, so
        // those two load logs only for error-free serial numbers.
        serialNumbers.removeAll(serialNumbersWithError);

        //根据流程流水Id拿出所有task Log
        List<TaskLog> tAllTaskLogs = taskLogDao.getTaskLogsBySerialNumbers(serialNumbers);
        //根据流程流水号拿出所有 Activity Log
        List<ActivityLog> tAllActivityLogs = activityLogDao.getActivityLogsBySerialNumbers(serialNumbers);

        // Each trace yields either one heartbeat row followed by its project rows, or the project
        // rows alone when the trace has no heartbeat.
        for(String traceId : projectLogMapByTraceId.keySet()){
            boolean monitorLogExist = false;
            //判断有心跳的数据
            if(monitorLogMapByTraceId.containsKey(traceId)){
                monitorLogExist = true;
                //拿到最新的心跳
                MonitorLog monitorLog = monitorLogMapByTraceId.get(traceId).get(0);
                //空的rowData数组
                ArrayNode monitorLogEmptyRowDataAryNode = mapper.createArrayNode();
                //加最新心跳的数据
                Map<String, Object> monitorLogNode = new HashMap<>();
                // The heartbeat row uses a fixed localized label as projectName and a fixed state
                // 3. rowData is an empty JSON array, and both request_time and error_time are the
                // heartbeat's creation time.
                monitorLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(monitorLog.getCreatedTime().getTime()));
                monitorLogNode.put("type", "normal");
                setAppNameByLocale(monitorLogNode,monitorLog,tLocale);
                switch(tLocale){
                    case "zh_TW" :
                        monitorLogNode.put("projectName", "發起偵測");
                        break;
                    case "zh_CN":
                        monitorLogNode.put("projectName", "发起侦测");
                        break;
                    case "en_US":
                        monitorLogNode.put("projectName", "Initiate detection");
                        break;
                    default :
                        monitorLogNode.put("projectName", "发起侦测");
                        break;
                }
                monitorLogNode.put("activityType","auto");
                monitorLogNode.put("state", 3);
                monitorLogNode.put("sourceId", monitorLog.getSourceId());
                monitorLogNode.put("traceId", monitorLog.getTraceId());
                monitorLogNode.put("ruleCode", monitorLog.getRuleCode());
                monitorLogNode.put("appCode", monitorLog.getAppCode());
                monitorLogNode.put("rowData",monitorLogEmptyRowDataAryNode);
                monitorLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(monitorLog.getCreatedTime()));
                pSourceIdInfoArynode.add(monitorLogNode);
                //根据traceid从project log拿到SerialNumber
                for(ProjectLog projectLog : projectLogMapByTraceId.get(traceId)){
                    // One row per project log in the trace. App name, appCode, ruleCode and
                    // traceId come from the heartbeat, and the rest from the project log.
                    Map<String, Object> projectLogNode = new HashMap<>();
                    pSourceIdInfoArynode.add(projectLogNode);
                    projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                    projectLogNode.put("type", "normal");
                    setAppNameByLocale(projectLogNode,monitorLog,tLocale);
                    setProjectNameByLocale(projectLogNode,projectLog,tLocale);
                    projectLogNode.put("projectCode", projectLog.getProjectCode());
                    projectLogNode.put("activityType","auto");
                    projectLogNode.put("state", projectLog.getState());
                    projectLogNode.put("sourceId", projectLog.getSourceIds());
                    projectLogNode.put("traceId", monitorLog.getTraceId());
                    projectLogNode.put("appCode", monitorLog.getAppCode());
                    projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                    projectLogNode.put("projectId", projectLog.getProjectId());
                    projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                    projectLogNode.put("processSerialNumber", projectLog.getProcessSerialNumber());
                    projectLogNode.put("personInChargeId", projectLog.getPersonInCharge());
                    projectLogNode.put("personInChargeName", projectLog.getPersonInChargeName());
                    projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime()));
                    //拿到项目下所有任务卡
                    //拿到project log 上的processSerialNumber
                    //拿到processSerialNumber下的所有task log
                    Map<String, String> tTaskCondition = new HashMap<>();
                    // Task logs are selected by the project's processSerialNumber and grouped by
                    // taskUid. An empty selection gives an empty map, so the loop below writes no
                    // task fields.
                    tTaskCondition.put(TaskLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), projectLog.getProcessSerialNumber());
                    List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                    if (taskLogs != null && !taskLogs.isEmpty()) {
                        taskLogMapByTaskUid = logManipulateService.mapTaskLogByType(taskLogs, MappingTypeEnum.TASK_UID.getType());
                    } else {
                        taskLogMapByTaskUid = new HashMap<>();
                    }
                    for (String taskUid : taskLogMapByTaskUid.keySet()) {
                        List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                        TaskLog tTaskLog = null;
                        tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                        // Only a task whose latest log is in state 1 or 2 contributes. A null
                        // latest log or any other state is skipped.
                        if(tTaskLog==null||(tTaskLog.getState()!=1&&tTaskLog.getState()!=2)){
                            continue;
                        }
                        //正常taskUid会绑定一张任务卡、智能填单节点绑定两张，所以要将activityUid相同的都拿出来
                        Map<String, String> tActivityCondition = new HashMap<>();
                        tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(),"ptm");
                        tActivityCondition.put(ActivityLogConditionEnum.TASK_UID.toString(),taskUid);
                        List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs,tActivityCondition);
                        // A task with no ptm activity contributes its title, id and uid from the
                        // latest task log, with activityType "". The loop then moves to the next
                        // taskUid.
                        if(activitiLogs == null || activitiLogs.isEmpty()){
                            tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                            setTaskNameByLocale(projectLogNode,tTaskLog,tLocale);
                            projectLogNode.put("taskId", tTaskLog.getTaskId());
                            projectLogNode.put("activityType", "");
                            projectLogNode.put("taskUid", tTaskLog.getTaskUid());
                            continue;
                        }
                        // Every task and activity writes into the same projectLogNode, so when
                        // several qualify the row keeps the values of the last one iterated. For
                        // example, two in-progress taskUids leave only the second one's taskTitle
                        // and taskCardId, and HashMap key order decides which is second.
                        for(ActivityLog activityLog : activitiLogs) {
                            //拿到最新的Atmc,判断任务节点的类型。
                            //再拿到最新的获取SouceId 人员 姓名 操作 操作时间
                            Map<String, String> tActivityAtmcCondition = new HashMap<>();
                            ActivityLog activityAtmcLog = null;
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "atmc");
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), activityLog.getActivityUid());
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), activityLog.getTaskCardId());
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                            List<ActivityLog> activityAtmcLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityAtmcCondition);
                            if (activityAtmcLogs != null && activityAtmcLogs.size() != 0) {
                                activityAtmcLog = activityAtmcLogs.get(0);
                            }
                            // Each field prefers the atmc activity with the same activity uid and
                            // card id, and falls back to the ptm activity. Agent fields and
                            // performerType appear only when an atmc activity exists.
                            if (activityAtmcLog != null) {
                                projectLogNode.put("sourceId", activityAtmcLog.getSourceNo());
                            } else {
                                projectLogNode.put("sourceId", activityLog.getSourceNo());
                            }
                            if (activityAtmcLog != null) {
                                projectLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                projectLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                projectLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                projectLogNode.put("performerType", activityAtmcLog.getPerformerType());
                            } else {
                                projectLogNode.put("performerId", activityLog.getPerformerId());
                            }
                            if (activityAtmcLog != null) {
                                projectLogNode.put("performerName", activityAtmcLog.getPerformerName());
                            } else {
                                projectLogNode.put("performerName", activityLog.getPerformerName());
                            }
                            if (activityAtmcLog != null) {
                                projectLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                            } else {
                                projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                            }
                            setTaskNameByLocale(projectLogNode,tTaskLog,tLocale);
                            projectLogNode.put("taskId", tTaskLog.getTaskId());
                            projectLogNode.put("activityType", activityLog.getActivityType());
                            if (activityAtmcLog != null) {
                                projectLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                            } else {
                                projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                            }
                            if(activityAtmcLog!=null){
                                projectLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                            }else{
                                projectLogNode.put("taskUid", activityLog.getTaskUid());
                            }
                        }
                    }
                }
            }
            // Without a heartbeat there is no heartbeat row, and app name, appCode and traceId
            // come from the project log itself.
            if(!monitorLogExist){
                //根据traceid从project logs拿到SerialNumber
                for(ProjectLog projectLog:projectLogMapByTraceId.get(traceId)){
                    Map<String, Object> projectLogNode = new HashMap<>();
                    pSourceIdInfoArynode.add(projectLogNode);
                    projectLogNode.put(LogAttributeEnum.REQUEST_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                    projectLogNode.put("type", "normal");
                    setAppNameByLocale(projectLogNode,projectLog,tLocale);
                    setProjectNameByLocale(projectLogNode,projectLog,tLocale);
                    projectLogNode.put("activityType","auto");
                    projectLogNode.put("state", projectLog.getState());
                    projectLogNode.put("projectCode", projectLog.getProjectCode());
                    projectLogNode.put("personInChargeId", projectLog.getPersonInCharge());
                    projectLogNode.put("personInChargeName", projectLog.getPersonInChargeName());
                    projectLogNode.put("sourceId", projectLog.getSourceIds());
                    projectLogNode.put("traceId", projectLog.getTraceId());
                    projectLogNode.put("appCode", projectLog.getAppCode());
                    projectLogNode.put("projectId", projectLog.getProjectId());
                    projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                    projectLogNode.put("processSerialNumber", projectLog.getProcessSerialNumber());
                    projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime()));

                    //拿到项目下所有任务卡
                    //拿到project log 上的processSerialNumber
                    //拿到processSerialNumber下的所有task log
                    Map<String, String> tTaskCondition = new HashMap<>();
                    tTaskCondition.put(TaskLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), projectLog.getProcessSerialNumber());
                    List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                    if (taskLogs != null && !taskLogs.isEmpty()) {
                        taskLogMapByTaskUid = logManipulateService.mapTaskLogByType(taskLogs, MappingTypeEnum.TASK_UID.getType());
                    } else {
                        taskLogMapByTaskUid = new HashMap<>();
                    }
                    for (String taskUid : taskLogMapByTaskUid.keySet()) {
                        List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                        TaskLog tTaskLog = null;
                        tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                        if(tTaskLog==null||(tTaskLog.getState()!=1&&tTaskLog.getState()!=2)){
                            continue;
                        }
                        //正常taskUid会绑定一张任务卡、智能填单节点绑定两张，所以要将activityUid相同的都拿出来
                        Map<String, String> tActivityCondition = new HashMap<>();
                        tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(),"ptm");
                        tActivityCondition.put(ActivityLogConditionEnum.TASK_UID.toString(),taskUid);
                        List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs,tActivityCondition);
                        if(activitiLogs == null || activitiLogs.isEmpty()){
                            // Unlike the heartbeat branch, a task without a ptm activity here also
                            // replaces sourceId with the task log's sourceIds.
                            projectLogNode.put("sourceId", tTaskLog.getSourceIds());
                            setTaskNameByLocale(projectLogNode,tTaskLog,tLocale);
                            projectLogNode.put("taskId", tTaskLog.getTaskId());
                            projectLogNode.put("activityType", "");
                            projectLogNode.put("taskUid", tTaskLog.getTaskUid());
                            continue;
                        }
                        for(ActivityLog activityLog : activitiLogs) {
                            //拿到最新的Atmc
                            //再拿到最新的获取SouceId 人员 姓名 操作 操作时间
                            Map<String, String> tActivityAtmcCondition = new HashMap<>();
                            ActivityLog activityAtmcLog = null;
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "atmc");
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), activityLog.getActivityUid());
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), activityLog.getTaskCardId());
                            tActivityAtmcCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                            List<ActivityLog> activityAtmcLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityAtmcCondition);
                            if (activityAtmcLogs != null && activityAtmcLogs.size() != 0) {
                                activityAtmcLog = activityAtmcLogs.get(0);
                            }
                            //如果atmc有就是用atmc数据 没有使用esd
                            if (activityAtmcLog != null) {
                                projectLogNode.put("sourceId", activityAtmcLog.getSourceNo());
                            } else {
                                projectLogNode.put("sourceId", activityLog.getSourceNo());
                            }
                            if (activityAtmcLog != null) {
                                projectLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                projectLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                projectLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                projectLogNode.put("performerType", activityAtmcLog.getPerformerType());
                            } else {
                                projectLogNode.put("performerId", activityLog.getPerformerId());
                            }
                            if (activityAtmcLog != null) {
                                projectLogNode.put("performerName", activityAtmcLog.getPerformerName());
                            } else {
                                projectLogNode.put("performerName", activityLog.getPerformerName());
                            }
                            setTaskNameByLocale(projectLogNode,tTaskLog,tLocale);
                            projectLogNode.put("taskId", tTaskLog.getTaskId());
                            projectLogNode.put("activityType", activityLog.getActivityType());
                            if (activityAtmcLog != null) {
                                projectLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                            } else {
                                projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                            }
                            if(activityAtmcLog!=null){
                                projectLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                            }else{
                                projectLogNode.put("taskUid", activityLog.getTaskUid());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 应用编码或项目编码非空时查询并过滤
     * @param pSourceIdInfoArynode
     * @param pTenantId
     * @param pQueryStartDate
     * @param pQueryEndDate
     * @param pCondition
     * @param pAppCode
     * @param pTmProjectCode
     * @throws ParseException
     */
    private List<Map<String, Object>> sourceNoSearch(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition, String pAppCode, String pTmProjectCode) throws ParseException {
        // The codes play no part in generation: all rows for the tenant are built as in
        // fullSearch, and filtering happens only afterwards in this method.
        if(StringUtil.isEmptyOrSpace(pCondition)){
            pCondition = ExecutionViewSearchEnum.STUCK.getType();
        }
        if(pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())){
            generateStuckResult(pSourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }else if(pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())){
            generateStuckResult(pSourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
            generateSuccessResult(pSourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }else if(pCondition.equals(ExecutionViewSearchEnum.TOTAL.getType())){
            generateStuckResult(pSourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
            generateSuccessResult(pSourceIdInfoArynode,pTenantId,pQueryStartDate,pQueryEndDate,pCondition);
        }
        List<Map<String, Object>> finalSourceIdInfoArayNode = new ArrayList<>();
        // With both codes set, a row must match both; with only appCode, just appCode; with only
        // projectCode, just projectCode. Rows lacking the needed key are dropped, and the
        // comparison is String.equals on the stored value. These checks use null and length rather
        // than the blank test in execute, so appCode "  " sent with project code "P" requires an
        // appCode of exactly "  ". With neither code set, nothing is kept.
        for(Map<String, Object> node : pSourceIdInfoArynode){
            if(pAppCode!=null && pAppCode.length()!=0 ){
                if(pTmProjectCode!=null && pTmProjectCode.length()!=0){
                    if(node.get("appCode") != null && node.get("projectCode") != null){
                        if(pAppCode.equals(node.get("appCode"))&&pTmProjectCode.equals(node.get("projectCode"))){
                            finalSourceIdInfoArayNode.add(node);
                        }
                    }
                }else{
                    if(node.get("appCode") != null){
                        if(pAppCode.equals(node.get("appCode"))){
                            finalSourceIdInfoArayNode.add(node);
                        }
                    }
                }
            }else if(pTmProjectCode!=null && pTmProjectCode.length()!=0){
                if(node.get("projectCode") != null){
                    if(pTmProjectCode.equals(node.get("projectCode"))){
                        finalSourceIdInfoArayNode.add(node);
                    }
                }
            }
        }
        // The filtered rows are ordered by request_time, as in fullSearch.
        finalSourceIdInfoArayNode = jsonManipulateService.sortJsonArrayByAttribute(finalSourceIdInfoArayNode, LogAttributeEnum.REQUEST_TIME.getAttribute(), true);
        return finalSourceIdInfoArayNode;
    }

    /**
     * Placeholders, in order: escaped key, escaped numeric value, the same value again. The first
     * branch accepts the bare number only when a non-digit follows it, so "12" matches "qty": 12,
     * but not "qty": 123. The second branch accepts the value written as a quoted string.
     */
    private static String NUMBER_KEY_VALUE_MATCH_REGEX_FORMAT = "\"%s\"\\s*:\\s*(%s[^\\d]+|\"%s\")";
    /**
     * Key and value must both appear as quoted JSON strings. String.format ignores the third
     * argument this template receives from the caller.
     */
    private static String STRING_KEY_VALUE_MATCH_REGEX_FORMAT = "\"%s\"\\s*:\\s*\"%s\"";

    /**
     * 查询当前执行项目会报错的项目，不区分项目执行阶段
     * @param queryErrorPojectRequest
     * @return
     */
    public ErrorProjectResonse queryErrorPoject(ErrorProjectRequest queryErrorPojectRequest,String tenantId){
        // When no error project or no monitor log is found, the response is returned with its data
        // never set. Once past those checks, data is always set to a list, which may be empty.
        ErrorProjectResonse reponse = new ErrorProjectResonse();
        // 获取错误的项目
        Pair<Date,Date> dateRange = Pair.of(queryErrorPojectRequest.getStartDate(), queryErrorPojectRequest.getEndDate());
        // Error projects are fetched by tenant, by the request's start and end dates passed as one
        // pair, and by the requested project code.
        List<ProjectLog> errorProjects = projectLogDao.getErrorProject(tenantId,dateRange,queryErrorPojectRequest.getProjectCode());
        if(CollectionUtils.isEmpty(errorProjects)){
            return reponse;
        }
        // Maps trace id to serial number. If two error projects share a trace id, the later one in
        // the list wins.
        Map<String,String> projectMap = new HashMap<>();// traceId =》processSerialNumber
        errorProjects.forEach(one ->{
            projectMap.put(one.getTraceId(),one.getProcessSerialNumber());
        });

        // 获取监测日志
        Collection<String> traceIds = projectMap.keySet();
        // Monitor logs are limited to the error projects' trace ids and to the requested rule
        // code.
        List<MonitorLog> monitorLogs = monitorLogDao.getMonitorLogsByTraceIdsAndRuleCode(traceIds,tenantId,queryErrorPojectRequest.getRuleCode());
        if (CollectionUtils.isEmpty(monitorLogs)) {
            return reponse;
        }

        StringBuffer regex = null;
        Pattern pattern = null;
        //监测数据有值，需要转义查询的点检数据
        if(StringUtils.isNotBlank(queryErrorPojectRequest.getDetectDataName())){
            regex = new StringBuffer();
            String keyRegex = escapeSpecialCharacters(queryErrorPojectRequest.getDetectDataName());
            for (String detectData:queryErrorPojectRequest.getDetectData()){
                // The first value opens the group and each later one adds an alternative. For
                // values 5 and "A" under key k, the pattern becomes
                // ("k"\s*:\s*(5[^\d]+|"5")|"k"\s*:\s*"A").
                if(0 == regex.length()){
                    regex.append("(");
                }else {
                    regex.append("|");
                }
                // 数字 需要确保正好匹配到对应的键
                String valueRegex = escapeSpecialCharacters(detectData);
                // NumberUtils.isCreatable accepts numeric text such as 12, -3 or 1.5. Such a value
                // may then match unquoted or quoted, while any other value must appear quoted.
                if(NumberUtils.isCreatable(detectData)){
                    regex.append(String.format(NUMBER_KEY_VALUE_MATCH_REGEX_FORMAT,keyRegex,valueRegex,valueRegex));
                }else {
                    regex.append(String.format(STRING_KEY_VALUE_MATCH_REGEX_FORMAT,keyRegex,valueRegex,valueRegex));
                }
            }
            regex.append(")");
            // Compiled once and reused for every monitor log.
            pattern = Pattern.compile(regex.toString());
        }

        // 过滤点检数据中含有指定值的监测日志
        List<ErrorProjectResonse.ErorPojectData> erorPojectDatas = new ArrayList<>();
        reponse.setData(erorPojectDatas);
        for (MonitorLog monitorLog : monitorLogs) {
            // Monitor logs with blank detect data never count as a match.
            if(StringUtils.isBlank(monitorLog.getDetectData())){
                continue;
            }
            boolean match = false;
            if(null == pattern){
                // Without a key, a value is searched anywhere in the text. For example, "12"
                // matches detect data containing "123" or a key name that contains 12.
                for (String detectData:queryErrorPojectRequest.getDetectData()){
                    if(monitorLog.getDetectData().contains(detectData)){
                        match = true;
                        break;
                    }
                }
            }else {
                match = pattern.matcher(monitorLog.getDetectData()).find();
            }
            if(match){
                // One entry is added per matching monitor log, so a trace with several matching
                // heartbeats contributes its serial number several times.
                erorPojectDatas.add(new ErrorProjectResonse.ErorPojectData(projectMap.get(monitorLog.getTraceId())));
            }
        }
        return reponse;
    }

    /**
     * Backslash comes first, so the backslashes inserted for the later characters are not escaped
     * again. For example, "a.b" becomes "a\.b", whereas handling "." before the backslash would
     * turn it into "a\\.b".
     */
    private static List<String> REGEX_SPECIAL_CHARACTER = Lists.newArrayList("\\","*",".","+","?","^","$","(",")","[","]","{","}");
    /**
     * Applies escapeSpecialCharacter once for each listed character, in list order. Both the key
     * and every value pass through here before they are placed into the format templates.
     */
    private String escapeSpecialCharacters(String str){
        for (String character:REGEX_SPECIAL_CHARACTER){
            str = escapeSpecialCharacter(str,character);
        }
        return str;
    }

    /**
     * Escapes one regex metacharacter in str so that it matches itself literally: each occurrence
     * gets a backslash in front, so "a.b" becomes "a\.b" and "a\b" becomes "a\\b".
     */
    private String escapeSpecialCharacter(String str,String character){
        return str.replace(character, "\\" + character);
    }
}
