/*
 * Assembles the rows of an execution view: one map per stuck or successful process step for a
 * tenant, built from error messages and from project, monitor, task and activity logs, with names
 * picked by the request's locale header. execute routes to fullSearch when no source id, rule code
 * or serial number is given, and to sourceNoSearch otherwise. Both call generateStuckResult and,
 * for the success and total conditions, generateSuccessResult; these append to one shared list,
 * which is sorted by created time and returned under "list". setExceptionContentAndSolution adds
 * each errored row's cause text and suggested remedy.
 */
package com.drarenor.athena.itsys.api.service.processor;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.itsys.dao.ActivityLogDao;
import com.drarenor.athena.itsys.dao.ErrorMessageDao;
import com.drarenor.athena.itsys.dao.ErrorSummaryDao;
import com.drarenor.athena.itsys.dao.MonitorLogDao;
import com.drarenor.athena.itsys.dao.ProcessLogDao;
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

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose injected DAOs load records from storage, while LogManipulateService groups
 * and filters them in memory and JsonManipulateService sorts the finished rows. Per-request data
 * lives in local variables; the fields below are shared by every call on the bean.
 */
@Service
public class ExecutionViewProcessor {
    @Autowired
    private ErrorMessageDao errorMessageDao;
    @Autowired
    private ProcessLogDao processLogDao;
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

    /**
     * Built with getClass(), so a subclass would log under its own class name rather than this
     * one.
     */
    protected final Log log = LogFactory.getLog(getClass());
    /**
     * Shared by every request; it parses the JSON held in an error message's retry URL and creates
     * the empty rowData array put on monitor rows.
     */
    ObjectMapper mapper = new ObjectMapper();
    /**
     * Every created, error and operate time in the rows is rendered through this second-precision
     * pattern; FastDateFormat is thread-safe, so one instance can serve concurrent requests.
     */
    private FastDateFormat formatToSecond = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Error code whose summary is used when an error message's own code has no summary rows.
     */
    private static String UNDEFINED_ERROR_CODE = "P.Itsys.500.9999";
    /**
     * Read once from application configuration when the class is initialized, and prefixed to
     * every re-execute URL built in setExceptionContentAndSolution.
     */
    private static String TASKENGINE_URL = DWApplicationConfigUtils.getProperty("taskengineUrl");
    /**
     * Also read once at class initialization; it is tested with String.contains, so it works as a
     * text that summary codes are searched in, not as a single code.
     */
    private static String RETRY_ERROR_CODE = DWApplicationConfigUtils.getProperty("retry.error.code");

    /**
     * Entry point that returns a map whose "list" entry holds the matching rows. createdTime is
     * used only together with processSerialNumber, to anchor a serial-number search; on the
     * full-search path ruleCode, createdTime and processSerialNumber play no part.
     */
    public Map<String, Object> execute(String tenantId, String sourceId, String queryStartDate, String queryEndDate, String condition,
                                       String ruleCode, String createdTime, String processSerialNumber) throws JsonParseException, JsonMappingException, IOException, ParseException, DWHttpFailedException, URISyntaxException {

        List<Map<String, Object>> sourceIdInfoArynode = new ArrayList<>();

        // sourceId is trimmed before any check, so it must not be null; the other filters are only
        // tested for blankness.
        sourceId = sourceId.trim();
        // No source id, rule code or serial number given means a full search.
        if (StringUtil.isEmptyOrSpace(sourceId) && StringUtil.isEmptyOrSpace(ruleCode) && StringUtil.isEmptyOrSpace(processSerialNumber)) {
            return this.fullSearch(tenantId, queryStartDate, queryEndDate, condition);
        }

        // Search filtered by source id, rule code or serial number
        sourceIdInfoArynode = this.sourceNoSearch(sourceIdInfoArynode, tenantId, queryStartDate, queryEndDate, condition, sourceId, ruleCode, createdTime, processSerialNumber);

        // Wraps the filtered rows in the same single-key shape fullSearch returns, so callers read
        // "list" on either path.
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("list",sourceIdInfoArynode);

        return tReturn;
    }

    /**
     * Runs the unfiltered search: blank condition becomes STUCK, the condition selects which
     * generators run, and all rows end up in one list sorted by created time. A condition that
     * matches none of STUCK, SUCCESS or TOTAL yields an empty list.
     */
    private Map<String, Object> fullSearch(String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition) throws ParseException, DWHttpFailedException, ClientProtocolException, URISyntaxException, IOException {

        List<Map<String, Object>> sourceIdInfoArynode = new ArrayList<>();

        // Only this path defaults a blank condition; sourceNoSearch uses the condition as given.
        if (StringUtil.isEmptyOrSpace(pCondition)) {
            pCondition = ExecutionViewSearchEnum.STUCK.getType();
        }

        // STUCK runs only the stuck generator, whose condition argument then keeps every error
        // except code P.ATDM.560.0001.
        if (pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())) {
            sourceIdInfoArynode = this.generateStuckResult(sourceIdInfoArynode, pTenantId, pQueryStartDate, pQueryEndDate, pCondition);
        } else if (pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())) {
            // For SUCCESS the stuck generator keeps only errors with code P.ATDM.560.0001, and the
            // success rows are appended to that same list.
            sourceIdInfoArynode = this.generateStuckResult(sourceIdInfoArynode, pTenantId, pQueryStartDate, pQueryEndDate, pCondition);
            sourceIdInfoArynode = this.generateSuccessResult(sourceIdInfoArynode, pTenantId, pQueryStartDate, pQueryEndDate, pCondition);
        } else if (pCondition.equals(ExecutionViewSearchEnum.TOTAL.getType())) {
            // TOTAL passes a condition that neither filter in generateStuckResult matches, so
            // every fetched error is kept before the success rows are appended.
            sourceIdInfoArynode = this.generateStuckResult(sourceIdInfoArynode, pTenantId, pQueryStartDate, pQueryEndDate, pCondition);
            sourceIdInfoArynode = this.generateSuccessResult(sourceIdInfoArynode, pTenantId, pQueryStartDate, pQueryEndDate, pCondition);
        }
        // Sorting happens once here after both generators have appended, so the returned order is
        // by created time whatever order the generators produced.
        sourceIdInfoArynode = jsonManipulateService.sortJsonArrayByAttribute(sourceIdInfoArynode, LogAttributeEnum.CREATED_TIME.getAttribute(), true);

        Map<String,Object>tReturn = new HashMap<>();
        tReturn.put("list",sourceIdInfoArynode);

        return tReturn;
    }

    /**
     * Fills an errored row with the localized cause from the error summary and, when the error
     * carries no API error info, a suggested solution plus the request needed to re-run the step.
     * Callers put healthState before calling this, so the API-error branch can overwrite it.
     */
    private void setExceptionContentAndSolution(Map<String, Object> pTargetNode, ErrorMessage pErrorMessage, String pLocale) {
        List<ErrorSummary> errorSummaries = errorSummaryDao.getErrorSummaryByCode(pErrorMessage.getErrorCode());
        // A null or empty lookup for the message's code falls back to the summaries stored under
        // UNDEFINED_ERROR_CODE.
        if (errorSummaries == null || errorSummaries.size() == 0) {
            errorSummaries = errorSummaryDao.getErrorSummaryByCode(UNDEFINED_ERROR_CODE);
        }
        // The fallback lookup has to return at least one row, since element 0 is read without a
        // further check; only the first summary is ever used.
        ErrorSummary tErrorSummary = errorSummaries.get(0);
        // Locale strings are matched exactly: "en_US" picks the English cause, while "" or any
        // other value such as "ja_JP" falls to the zh_CN text.
        switch (pLocale) {
            case "zh_TW":
                pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhTw());
                break;
            case "zh_CN":
                pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                break;
            case "en_US":
                pTargetNode.put("exceptionSummary", tErrorSummary.getCauseEnUs());
                break;
            default:
                pTargetNode.put("exceptionSummary", tErrorSummary.getCauseZhCn());
                break;
        }
        // Errors that carry API error info are shown with that info and no solution, and
        // healthState is set back to "normal", replacing the "abnormal" the caller wrote.
        if (pErrorMessage.getApiErrorInfo() != null) {
            pTargetNode.put("hasErrorInfo", true);
            pTargetNode.put("apiErrorInfo", pErrorMessage.getApiErrorInfo());
            pTargetNode.put("apiErrorInfoMetadata", pErrorMessage.getApiErrorInfoMetadata());
            pTargetNode.put("healthState", "normal");

        } else {
            // From here the solution is chosen in three steps: no retry URL means contact customer
            // service; an action id means re-execute if the action is idempotent; otherwise the
            // summary code decides.
            pTargetNode.put("hasErrorInfo", false);
            // A blank retry URL leaves nothing to re-run, so no reExecuteUrl or request body is
            // attached.
            if (StringUtil.isEmptyOrSpace(pErrorMessage.getRetryUrl())) {
                pTargetNode.put("solution", ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
            } else if (!StringUtil.isEmptyOrSpace(pErrorMessage.getActionId())) {
                if (pErrorMessage.isIdempotency()) {
                    pTargetNode.put("solution", ExecutionViewSearchEnum.REEXECUTE.getType());
                    try {
                        // The retry URL field holds a JSON object with a "url" path and a
                        // "requestBody" object; the body is stored back as its JSON text.
                        JsonNode jsonNode = mapper.readTree(pErrorMessage.getRetryUrl());
                        // Here the stored path is appended to the task-engine base URL as is,
                        // unlike the other branch below, which inserts a fixed service prefix.
                        pTargetNode.put("reExecuteUrl", TASKENGINE_URL + jsonNode.get("url").asText());
                        pTargetNode.put("requestBody", jsonNode.get("requestBody").toString());
                        pTargetNode.put("requestToken", pErrorMessage.getToken());
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                } else {
                    pTargetNode.put("solution", ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                }
            } else {
                try {
                    // The summary's code, which may be the fallback summary's code, must appear as
                    // a substring of the configured retry codes; any other code gets the
                    // contact-customer-service solution.
                    if (RETRY_ERROR_CODE.contains(tErrorSummary.getCode())) {
                        JsonNode jsonNode = mapper.readTree(pErrorMessage.getRetryUrl());
                        // The stored path decides the remedy: "/v1/projects/re-invoke-project"
                        // gives RE_PUBLISH_PROJECT, "/v1/tasks/activity/restart" gives RESTART,
                        // and any other path gives contact customer service but still carries the
                        // re-run data below.
                        if (jsonNode.get("url").asText().equals("/v1/projects/re-invoke-project")) {
                            pTargetNode.put("solution", ExecutionViewSearchEnum.RE_PUBLISH_PROJECT.getType());
                        } else if (jsonNode.get("url").asText().equals("/v1/tasks/activity/restart")) {
                            pTargetNode.put("solution", ExecutionViewSearchEnum.RESTART.getType());
                        } else {
                            pTargetNode.put("solution", ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                        }
                        // Example: a stored url of "/v1/tasks/activity/restart" yields
                        // TASKENGINE_URL followed by
                        // "/restful/standard/taskengine/v1/tasks/activity/restart".
                        pTargetNode.put("reExecuteUrl", TASKENGINE_URL + "/restful/standard/taskengine" + jsonNode.get("url").asText());
                        pTargetNode.put("requestBody", jsonNode.get("requestBody").toString());
                        pTargetNode.put("requestToken", pErrorMessage.getToken());
                    } else {
                        pTargetNode.put("solution", ExecutionViewSearchEnum.CONTACT_CUSTOMER_SERVICE.getType());
                    }
                } catch (Exception e) {
                    // A parse failure here is only logged, and since the solution is set inside
                    // the same try, such a row ends up with no solution key at all.
                    log.error(e.getMessage(), e);
                }
            }
            // These process identifiers are written on every path without API error info,
            // including the contact-customer-service cases, so the row can be traced back to its
            // process activity.
            pTargetNode.put("processSerialNumber", pErrorMessage.getProcessSerialNumber());
            pTargetNode.put("processActivityId", pErrorMessage.getProcessActivityId());
            pTargetNode.put("processActivityOid", pErrorMessage.getProcessActivityOid());
        }
    }

    /**
     * Puts the localized "appName" on the row from a MonitorLog or a ProjectLog, the two types
     * this class passes; a null log gives an empty name.
     */
    private void setAppNameByLocale(Map<String, Object> pTargetNode, Object pLog, String pLocale) {
        if (pLog == null) {
            pTargetNode.put("appName", "");
        } else {
            // An object of any type other than these two is ignored and leaves appName unset on
            // the row.
            if (pLog instanceof MonitorLog) {
                switch (pLocale) {
                    case "zh_TW":
                        pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhTw());
                        break;
                    case "zh_CN":
                        pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhCn());
                        break;
                    case "en_US":
                        pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameEnUs());
                        break;
                    default:
                        pTargetNode.put("appName", ((MonitorLog) pLog).getAppNameZhCn());
                        break;
                }
            } else if (pLog instanceof ProjectLog) {
                switch (pLocale) {
                    case "zh_TW":
                        pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhTw());
                        break;
                    case "zh_CN":
                        pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhCn());
                        break;
                    case "en_US":
                        pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameEnUs());
                        break;
                    default:
                        pTargetNode.put("appName", ((ProjectLog) pLog).getAppNameZhCn());
                        break;
                }
            }
        }
    }

    /**
     * Writes "projectName" in the request locale, with unknown locales using the zh_CN name and a
     * null project log giving an empty name.
     */
    private void setProjectNameByLocale(Map<String, Object> pTargetNode, ProjectLog pProjectLog, String pLocale) {
        if (pProjectLog == null) {
            pTargetNode.put("projectName", "");
        } else {
            switch (pLocale) {
                case "zh_TW":
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("projectName", pProjectLog.getProjectNameEnUs());
                    break;
                default:
                    pTargetNode.put("projectName", pProjectLog.getProjectNameZhCn());
                    break;
            }
        }
    }

    /**
     * Writes "taskName" by the same locale rules as the project name; callers also use it to copy
     * the current task's name onto a project row.
     */
    private void setTaskNameByLocale(Map<String, Object> pTargetNode, TaskLog pTaskLog, String pLocale) {
        if (pTaskLog == null) {
            pTargetNode.put("taskName", "");
        } else {
            switch (pLocale) {
                case "zh_TW":
                    pTargetNode.put("taskName", pTaskLog.getTaskNameZhTw());
                    break;
                case "zh_CN":
                    pTargetNode.put("taskName", pTaskLog.getTaskNameZhCn());
                    break;
                case "en_US":
                    pTargetNode.put("taskName", pTaskLog.getTaskNameEnUs());
                    break;
                default:
                    pTargetNode.put("taskName", pTaskLog.getTaskNameZhCn());
                    break;
            }
        }
    }

    /**
     * Builds rows for errored runs in the date window. Errors are grouped by serial number and
     * trace id, their project and monitor logs are loaded in batches, and all task and activity
     * logs of those serial numbers are loaded once and filtered in memory per error. Each error
     * then yields a task row when its task log is found and otherwise a project or monitor row,
     * each completed by setExceptionContentAndSolution.
     */
    private List<Map<String, Object>> generateStuckResult(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition) throws ParseException {
        // The locale comes from the current request's header; a blank value becomes "" so every
        // locale switch below takes its zh_CN default.
        String tLocale = (String) DWServiceContext.getContext().getRequestHeader().get(LocaleEnum.LOCALE.getType());
        if (StringUtil.isEmptyOrSpace(tLocale)) {
            tLocale = "";
        }
        log.info("執行視角前端查詢語系：" + tLocale);
        List<String> serialNumbers = new ArrayList<>();
        List<String> traceIds = new ArrayList<>();
        Map<String, List<ErrorMessage>> errorMessageMapByTraceId = new HashMap<>();
        Map<String, List<ErrorMessage>> errorMessageMapBySerialNumber = new HashMap<>();
        Map<String, List<ProjectLog>> projectLogMapBySerialNumber = new HashMap<>();
        Map<String, List<MonitorLog>> monitorLogMapByTraceId = new HashMap<>();
        Map<String, String> conditionMap = new HashMap<>();
        // The tenant id is put under both the plain key and the enum's key, so any DAO reading
        // either key sees it; a blank tenant adds neither.
        if (!StringUtil.isEmptyOrSpace(pTenantId)) {
            conditionMap.put("tenant_id", pTenantId);
            conditionMap.put(ProjectLogConditionEnum.TENANT_ID.toString(), pTenantId);
        }

        // The window is applied only when both ends are given; one blank end drops the date filter
        // altogether.
        if (!StringUtil.isEmptyOrSpace(pQueryStartDate) && !StringUtil.isEmptyOrSpace(pQueryEndDate)) {
            conditionMap.put("query_start_date", pQueryStartDate);
            conditionMap.put("query_end_date", pQueryEndDate);
        }

        // The DAO condition is always "stuck" here, whatever pCondition is; pCondition only drives
        // the error-code filter below.
        conditionMap.put("condition", "stuck");
        conditionMap.put("is_error", String.valueOf(true));

        List<ErrorMessage> errorMessages = errorMessageDao.fetch(conditionMap);
        // Example: with errors coded X and P.ATDM.560.0001, STUCK keeps only X, SUCCESS keeps only
        // the other, and TOTAL keeps both because neither branch matches.
        if (errorMessages != null && pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())) {
            List<ErrorMessage> tRemoveApiErrorMessages = new ArrayList<>();
            for (ErrorMessage errorMessage : errorMessages) {
                if (!"P.ATDM.560.0001".equals(errorMessage.getErrorCode())) {
                    tRemoveApiErrorMessages.add(errorMessage);
                }
            }
            errorMessages = tRemoveApiErrorMessages;
        } else if (errorMessages != null && pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())) {
            List<ErrorMessage> tRemoveApiErrorMessages = new ArrayList<>();
            for (ErrorMessage errorMessage : errorMessages) {
                if ("P.ATDM.560.0001".equals(errorMessage.getErrorCode())) {
                    tRemoveApiErrorMessages.add(errorMessage);
                }
            }
            errorMessages = tRemoveApiErrorMessages;
        }

        // Each serial number present among the kept errors becomes one key; the serial list built
        // from these keys drives the project, task and activity lookups.
        errorMessageMapBySerialNumber = logManipulateService.mapErrorMessageByType(errorMessages, MappingTypeEnum.SERIAL_NUMBER.getType());
        for (String serialNumber : errorMessageMapBySerialNumber.keySet()) {
            serialNumbers.add(serialNumber);
        }
        // Project logs are fetched only for serial numbers that have a kept error, scoped to the
        // tenant.
        List<ProjectLog> projectLogs = this.projectLogDao.getProjectLogsBySerialNumbers(serialNumbers, pTenantId);
        projectLogMapBySerialNumber = logManipulateService.mapProjectLogByType(projectLogs, MappingTypeEnum.SERIAL_NUMBER.getType());
        // The service orders each serial number's list in place; element 0 of each list is then
        // taken as that run's project log, so this call has to come before any get(0) below.
        logManipulateService.sortLatestProjectLog(projectLogMapBySerialNumber);
        // The same kept errors are grouped a second time by trace id, to know which monitor logs
        // to load.
        errorMessageMapByTraceId = logManipulateService.mapErrorMessageByType(errorMessages, MappingTypeEnum.TRACE_ID.getType());
        for (String traceId : errorMessageMapByTraceId.keySet()) {
            traceIds.add(traceId);
        }
        List<MonitorLog> monitorLogs = monitorLogDao.getMonitorLogsByTraceIds(traceIds, pTenantId);
        monitorLogMapByTraceId = logManipulateService.mapMonitorLogByType(monitorLogs, MappingTypeEnum.TRACE_ID.getType());
        logManipulateService.sortLatestMonitorLog(monitorLogMapByTraceId);
        // Task and activity logs for all serial numbers are loaded in two calls here, so the
        // per-error lookups below work on these lists rather than querying storage each time.
        List<TaskLog> tAllTaskLogs = taskLogDao.getTaskLogsBySerialNumbers(serialNumbers);
        List<ActivityLog> tAllActivityLogs = activityLogDao.getActivityLogsBySerialNumbers(serialNumbers);

        // Each serial number produces rows for all of its errors, and which row shape they get
        // depends on whether a monitor log and a running project log exist.
        for (String serialnumber : errorMessageMapBySerialNumber.keySet()) {
            boolean monitorLogExist = false;
            // A monitor group matches when its first log's trace id equals the trace id of the
            // first error under this serial number; errors later in the group are not compared.
            for (String traceId : monitorLogMapByTraceId.keySet()) {
                MonitorLog monitorLog = monitorLogMapByTraceId.get(traceId).get(0);
                if (monitorLog.getTraceId().equals(errorMessageMapBySerialNumber.get(serialnumber).get(0).getTraceId())) {
                    monitorLogExist = true;
                    // Only a project log in state 1 or 2 gets the detailed project or task rows; a
                    // missing project log or any other state falls to the monitor-only rows
                    // further down.
                    if (projectLogMapBySerialNumber.get(serialnumber) != null && !projectLogMapBySerialNumber.get(serialnumber).isEmpty()
                            && (projectLogMapBySerialNumber.get(serialnumber).get(0).getState() == 1 || projectLogMapBySerialNumber.get(serialnumber).get(0).getState() == 2)) {
                        // One row per error, all sharing the serial number's representative
                        // project log from element 0.
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            ProjectLog projectLog = projectLogMapBySerialNumber.get(serialnumber).get(0);
                            Map<String, Object> projectLogNode = new HashMap<>();
                            // Created time comes from the project log while error time comes from
                            // the error message, so rows of one run sort together but still show
                            // when each error happened.
                            projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                            projectLogNode.put("healthState", "abnormal");
                            this.setAppNameByLocale(projectLogNode, monitorLog, tLocale);
                            this.setProjectNameByLocale(projectLogNode, projectLog, tLocale);
                            projectLogNode.put("projectId", projectLog.getProjectId());
                            projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                            projectLogNode.put("activityType", "auto");
                            // Example: project state 2 gives "continued", 3 gives "finished", and
                            // any other value leaves taskState unset; within this block only 1 and
                            // 2 can occur.
                            if (projectLog.getState() == 1 || projectLog.getState() == 2) {
                                projectLogNode.put("taskState", "continued");
                            } else if (projectLog.getState() == 3) {
                                projectLogNode.put("taskState", "finished");
                            }

                            projectLogNode.put("source_no", projectLog.getSourceIds());
                            projectLogNode.put("traceId", monitorLog.getTraceId());
                            projectLogNode.put("appCode", monitorLog.getAppCode());
                            projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));

                            // An error tied to a task is shown as a task row when its task log can
                            // be found; without a task uid the project row is listed instead.
                            if (!StringUtil.isEmptyOrSpace(errorMessage.getTaskUid())) {
                                Map<String, String> tTaskCondition = new HashMap<>();
                                tTaskCondition.put(TaskLogConditionEnum.TASK_UID.toString(), errorMessage.getTaskUid());
                                List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                                TaskLog taskLog = null;
                                if (taskLogs != null && !taskLogs.isEmpty()) {
                                    // Several task logs can share one task uid, and the service
                                    // picks the latest of them for this row.
                                    taskLog = logManipulateService.getLatestTaskLog(taskLogs);
                                }

                                if (taskLog != null) {
                                    Map<String, String> tActivityCondition = new HashMap<>();
                                    // The ptm activity is looked up by the error's process
                                    // activity oid, and only the first match is used.
                                    tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                                    tActivityCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), errorMessage.getProcessActivityOid());
                                    tActivityCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                    List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                                    ActivityLog activityLog = null;
                                    if (activitiLogs != null && !activitiLogs.isEmpty()) {
                                        activityLog = activitiLogs.get(0);
                                    }
                                    Map<String, Object> taskLogNode = new HashMap<>();
                                    taskLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                                    // The activity's created time is preferred over the task's, so
                                    // the row sorts at the activity that failed when it is known.
                                    if (activityLog != null) {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                    } else {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(taskLog.getCreatedTime().getTime()));
                                    }
                                    taskLogNode.put("healthState", "abnormal");
                                    this.setAppNameByLocale(taskLogNode, monitorLog, tLocale);
                                    taskLogNode.put("appCode", monitorLog.getAppCode());
                                    taskLogNode.put("projectCardId", projectLog.getProjectCardId());
                                    taskLogNode.put("ruleCode", monitorLog.getRuleCode());
                                    this.setProjectNameByLocale(taskLogNode, projectLog, tLocale);
                                    this.setTaskNameByLocale(taskLogNode, taskLog, tLocale);
                                    // A task in state 1 or 2 also gets its name copied onto the
                                    // project row, which the else branches below list when no task
                                    // row is built.
                                    if (taskLog.getState() == 1 || taskLog.getState() == 2) {
                                        this.setTaskNameByLocale(projectLogNode, taskLog, tLocale);
                                    }
                                    if (activityLog != null) {
                                        taskLogNode.put("activityType", activityLog.getActivityType());
                                    } else {
                                        taskLogNode.put("activityType", "");
                                    }
                                    // Task state comes from the activity when one was found,
                                    // otherwise from the task log, with the same 1 or 2 continued
                                    // and 3 finished mapping.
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
                                    if (activityLog != null) {
                                        taskLogNode.put("taskCardId", activityLog.getTaskCardId());
                                    } else {
                                        taskLogNode.put("taskCardId", "");
                                    }
                                    // The activity's source number is used when available, falling
                                    // back to the task log's source ids.
                                    if (activityLog != null) {
                                        taskLogNode.put("source_no", activityLog.getSourceNo());
                                    } else {
                                        taskLogNode.put("source_no", taskLog.getSourceIds());
                                    }

                                    taskLogNode.put("taskId", taskLog.getTaskId());
                                    taskLogNode.put("processSerialNumber", errorMessage.getProcessSerialNumber());

                                    // With a ptm activity found, the matching atmc record for the
                                    // same activity uid and task card id supplies performer and
                                    // operation details.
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
                                        // Agent fields and performer type come only from the atmc
                                        // record; without one, performer id and name fall back to
                                        // the ptm activity.
                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                            taskLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                            taskLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                            taskLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                        } else {
                                            taskLogNode.put("performerId", activityLog.getPerformerId());
                                        }
                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                        } else {
                                            taskLogNode.put("performerName", activityLog.getPerformerName());
                                        }

                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("operate", activityAtmcLog.getOperate());
                                        }

                                        // Operate time is written only when the atmc record has
                                        // one, so the key is missing rather than null otherwise.
                                        if (activityAtmcLog != null && activityAtmcLog.getOperateTime() != null) {
                                            taskLogNode.put("operateTime", formatToSecond.format(activityAtmcLog.getOperateTime().getTime()));
                                        }
                                    }
                                    // Exception details are added before the row is listed; only
                                    // the task row is listed for this error, not the project row.
                                    this.setExceptionContentAndSolution(taskLogNode, errorMessage, tLocale);
                                    pSourceIdInfoArynode.add(taskLogNode);
                                } else {
                                    // The list holds a reference to the map, so adding it before
                                    // setExceptionContentAndSolution fills it still shows the full
                                    // row.
                                    pSourceIdInfoArynode.add(projectLogNode);
                                    this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                                }
                            } else {
                                pSourceIdInfoArynode.add(projectLogNode);
                                this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                            }
                        }
                    } else {
                        // Rows built here carry only monitor-log and error data: created time is
                        // the error's own time and no project or task fields are set.
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            Map<String, Object> projectLogNode = new HashMap<>();
                            projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                            projectLogNode.put("healthState", "abnormal");
                            this.setAppNameByLocale(projectLogNode, monitorLog, tLocale);
                            projectLogNode.put("source_no", monitorLog.getSourceId());
                            projectLogNode.put("traceId", monitorLog.getTraceId());
                            projectLogNode.put("appCode", monitorLog.getAppCode());
                            projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                            pSourceIdInfoArynode.add(projectLogNode);
                            this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                        }
                    }
                }
            }
            // With no matching monitor log, a serial number still gets rows if it has no project
            // log at all, or a project log in state 1 or 2; any other project state yields no rows
            // for it.
            if (!monitorLogExist) {
                // Without any project or monitor log, the row holds only its times, healthState
                // and the exception details.
                if (projectLogMapBySerialNumber.get(serialnumber) == null || projectLogMapBySerialNumber.get(serialnumber).isEmpty()) {
                    for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                        Map<String, Object> projectLogNode = new HashMap<>();
                        pSourceIdInfoArynode.add(projectLogNode);
                        projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                        projectLogNode.put("healthState", "abnormal");
                        projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                        this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                    }
                } else {
                    // Element 0 was placed by sortLatestProjectLog; only states 1 and 2 produce
                    // rows on this path.
                    if (projectLogMapBySerialNumber.get(serialnumber).get(0).getState() == 1 || projectLogMapBySerialNumber.get(serialnumber).get(0).getState() == 2) {
                        for (ErrorMessage errorMessage : errorMessageMapBySerialNumber.get(serialnumber)) {
                            ProjectLog projectLog = projectLogMapBySerialNumber.get(serialnumber).get(0);
                            Map<String, Object> projectLogNode = new HashMap<>();
                            projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                            projectLogNode.put("healthState", "abnormal");
                            // App name, trace id and app code come from the project log because no
                            // monitor log matched, and no ruleCode is set, so a rule-code search
                            // cannot keep these rows.
                            this.setAppNameByLocale(projectLogNode, projectLog, tLocale);
                            this.setProjectNameByLocale(projectLogNode, projectLog, tLocale);
                            projectLogNode.put("projectId", projectLog.getProjectId());
                            projectLogNode.put("projectCardId", projectLog.getProjectCardId());

                            projectLogNode.put("activityType", "auto");
                            if (projectLog.getState() == 1 || projectLog.getState() == 2) {
                                projectLogNode.put("taskState", "continued");
                            } else if (projectLog.getState() == 3) {
                                projectLogNode.put("taskState", "finished");
                            }

                            projectLogNode.put("source_no", projectLog.getSourceIds());
                            projectLogNode.put("traceId", projectLog.getTraceId());
                            projectLogNode.put("appCode", projectLog.getAppCode());
                            projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));

                            // The task-row construction below follows the monitor-log case above,
                            // with the project log standing in for the monitor log as source of
                            // app name and app code.
                            if (!StringUtil.isEmptyOrSpace(errorMessage.getTaskUid())) {
                                Map<String, String> tTaskCondition = new HashMap<>();
                                tTaskCondition.put(TaskLogConditionEnum.TASK_UID.toString(), errorMessage.getTaskUid());
                                List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                                TaskLog taskLog = null;
                                if (taskLogs != null && !taskLogs.isEmpty()) {
                                    taskLog = logManipulateService.getLatestTaskLog(taskLogs);
                                }

                                if (taskLog != null) {
                                    Map<String, String> tActivityCondition = new HashMap<>();
                                    tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                                    tActivityCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), errorMessage.getProcessActivityOid());
                                    tActivityCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                    // Same ptm activity lookup as above, keyed by the error's
                                    // process activity oid, with element 0 used as the activity.
                                    List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                                    ActivityLog activityLog = null;
                                    if (activitiLogs != null && !activitiLogs.isEmpty()) {
                                        activityLog = activitiLogs.get(0);
                                    }

                                    Map<String, Object> taskLogNode = new HashMap<>();
                                    taskLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(errorMessage.getCreatedTime().getTime()));
                                    if (activityLog != null) {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                    } else {
                                        taskLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(taskLog.getCreatedTime().getTime()));
                                    }
                                    taskLogNode.put("healthState", "abnormal");
                                    this.setAppNameByLocale(taskLogNode, projectLog, tLocale);
                                    taskLogNode.put("projectCardId", projectLog.getProjectCardId());
                                    taskLogNode.put("appCode", projectLog.getAppCode());
                                    this.setProjectNameByLocale(taskLogNode, projectLog, tLocale);
                                    this.setTaskNameByLocale(taskLogNode, taskLog, tLocale);

                                    if (taskLog.getState() == 1 || taskLog.getState() == 2) {
                                        this.setTaskNameByLocale(projectLogNode, taskLog, tLocale);
                                    }

                                    if (activityLog != null) {
                                        taskLogNode.put("activityType", activityLog.getActivityType());
                                    } else {
                                        taskLogNode.put("activityType", "");
                                    }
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
                                    if (activityLog != null) {
                                        taskLogNode.put("taskCardId", activityLog.getTaskCardId());
                                    } else {
                                        taskLogNode.put("taskCardId", "");
                                    }
                                    if (activityLog != null) {
                                        taskLogNode.put("source_no", activityLog.getSourceNo());
                                    } else {
                                        taskLogNode.put("source_no", taskLog.getSourceIds());
                                    }

                                    taskLogNode.put("taskId", taskLog.getTaskId());
                                    taskLogNode.put("processSerialNumber", errorMessage.getProcessSerialNumber());

                                    // Performer and operation details again prefer the atmc record
                                    // and fall back to the ptm activity only for performer id and
                                    // name.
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

                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                            taskLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                            taskLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                            taskLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                        } else {
                                            taskLogNode.put("performerId", activityLog.getPerformerId());
                                        }
                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                        } else {
                                            taskLogNode.put("performerName", activityLog.getPerformerName());
                                        }

                                        if (activityAtmcLog != null) {
                                            taskLogNode.put("operate", activityAtmcLog.getOperate());
                                        }

                                        if (activityAtmcLog != null && activityAtmcLog.getOperateTime() != null) {
                                            taskLogNode.put("operateTime", formatToSecond.format(activityAtmcLog.getOperateTime().getTime()));
                                        }
                                    }
                                    this.setExceptionContentAndSolution(taskLogNode, errorMessage, tLocale);
                                    pSourceIdInfoArynode.add(taskLogNode);
                                } else {
                                    pSourceIdInfoArynode.add(projectLogNode);
                                    this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                                }
                            } else {
                                pSourceIdInfoArynode.add(projectLogNode);
                                this.setExceptionContentAndSolution(projectLogNode, errorMessage, tLocale);
                            }
                        }
                    }
                }
            }
        }
        return pSourceIdInfoArynode;
    }

    /**
     * Builds rows for runs without errors: project logs are fetched for the window, serial numbers
     * having any error message are dropped, and the rest are regrouped by trace id. Each trace
     * gives a monitor row when a monitor log exists, then rows for its project logs' activities or
     * tasks.
     */
    private List<Map<String, Object>> generateSuccessResult(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition) throws ParseException {
        String tLocale = (String) DWServiceContext.getContext().getRequestHeader().get(LocaleEnum.LOCALE.getType());
        if (StringUtil.isEmptyOrSpace(tLocale)) {
            tLocale = "";
        }
        log.info("執行視角前端查詢語系：" + tLocale);
        List<String> serialNumbers = new ArrayList<>();
        List<String> serialNumbersWithError = new ArrayList<>();
        List<String> traceIds = new ArrayList<>();
        Map<String, List<ProjectLog>> projectLogMapBySerialNumber = new HashMap<>();
        Map<String, List<ProjectLog>> projectLogMapByTraceId = new HashMap<>();
        Map<String, List<TaskLog>> taskLogMapByTaskUid = new HashMap<>();
        Map<String, List<MonitorLog>> monitorLogMapByTraceId = new HashMap<>();
        Map<String, String> conditionMap = new HashMap<>();

        if (!StringUtil.isEmptyOrSpace(pTenantId)) {
            conditionMap.put("tenant_id", pTenantId);
            conditionMap.put(ProjectLogConditionEnum.TENANT_ID.toString(), pTenantId);
        }

        if (!StringUtil.isEmptyOrSpace(pQueryStartDate) && !StringUtil.isEmptyOrSpace(pQueryEndDate)) {
            conditionMap.put("query_start_date", pQueryStartDate);
            conditionMap.put("query_end_date", pQueryEndDate);
        }

        // Here the caller's condition is passed through to the DAO, together with a project state
        // of "1".
        conditionMap.put("condition", pCondition);
        conditionMap.put("is_error", String.valueOf(true));
        conditionMap.put(ProjectLogConditionEnum.STATE.toString(),"1");
        List<ProjectLog> projectLogs = this.projectLogDao.fetch(conditionMap);
        projectLogMapBySerialNumber = logManipulateService.mapProjectLogByType(projectLogs, MappingTypeEnum.SERIAL_NUMBER.getType());
        // Sorted in place in the same way as in generateStuckResult.
        logManipulateService.sortLatestProjectLog(projectLogMapBySerialNumber);
        for (String serialNumber : projectLogMapBySerialNumber.keySet()) {
            serialNumbers.add(serialNumber);
        }
        // Every error for these serial numbers is fetched, whatever its code, so a run is dropped
        // if any error at all was recorded for it.
        List<ErrorMessage> errorMessages = this.errorMessageDao.getErrorsBySerialNumbers(serialNumbers, pTenantId);
        for (String serialNumber : projectLogMapBySerialNumber.keySet()) {
            for (ErrorMessage errorMessage : errorMessages) {
                // Each fetched error must carry a process serial number, as equals is called on it
                // directly; the inner loop stops at the first match, so each serial number is
                // added at most once.
                if (errorMessage.getProcessSerialNumber().equals(serialNumber)) {
                    serialNumbersWithError.add(serialNumber);
                    break;
                }
            }
        }
        // Removing the errored serial numbers here makes the trace-id regrouping below see only
        // runs without errors.
        for (String number : serialNumbersWithError) {
            projectLogMapBySerialNumber.remove(number);
        }

        // Project logs are regrouped by trace id so that all runs started from one monitor log are
        // listed under one monitor row.
        for (String serialNumber : projectLogMapBySerialNumber.keySet()) {
            for (ProjectLog projectLog : projectLogMapBySerialNumber.get(serialNumber)) {
                if (projectLogMapByTraceId.get(projectLog.getTraceId()) != null) {
                    projectLogMapByTraceId.get(projectLog.getTraceId()).add(projectLog);
                } else {
                    List<ProjectLog> projectLogList = new ArrayList<>();
                    projectLogList.add(projectLog);
                    projectLogMapByTraceId.put(projectLog.getTraceId(), projectLogList);
                }
            }
        }

        for (String traceId : projectLogMapByTraceId.keySet()) {
            traceIds.add(traceId);
        }
        // Only trace ids of error-free runs are queried, within the tenant.
        List<MonitorLog> monitorLogs = this.monitorLogDao.getMonitorLogsByTraceIds(traceIds, pTenantId);
        monitorLogMapByTraceId = logManipulateService.mapMonitorLogByType(monitorLogs, MappingTypeEnum.TRACE_ID.getType());
        logManipulateService.sortLatestMonitorLog(monitorLogMapByTraceId);

        // Task and activity logs are loaded only for error-free serial numbers, so rows cannot
        // pick up tasks of dropped runs.
        serialNumbers.removeAll(serialNumbersWithError);
        List<TaskLog> tAllTaskLogs = taskLogDao.getTaskLogsBySerialNumbers(serialNumbers);
        List<ActivityLog> tAllActivityLogs = activityLogDao.getActivityLogsBySerialNumbers(serialNumbers);

        // monitorLogExist records whether this trace was handled from its monitor log; if not, the
        // block at the end builds the rows from project logs alone.
        for (String traceId : projectLogMapByTraceId.keySet()) {
            boolean monitorLogExist = false;
            if (monitorLogMapByTraceId.containsKey(traceId)) {
                monitorLogExist = true;
                MonitorLog monitorLog = monitorLogMapByTraceId.get(traceId).get(0);
                // Monitor rows carry an empty JSON array as rowData.
                ArrayNode monitorLogEmptyRowDataAryNode = this.mapper.createArrayNode();
                Map<String, Object> monitorLogNode = new HashMap<>();
                monitorLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(monitorLog.getCreatedTime().getTime()));
                monitorLogNode.put("healthState", "normal");
                this.setAppNameByLocale(monitorLogNode, monitorLog, tLocale);
                // The monitor row's project name is a fixed label per locale, with the zh_CN label
                // as default.
                switch (tLocale) {
                    case "zh_TW":
                        monitorLogNode.put("projectName", "發起偵測");
                        break;
                    case "zh_CN":
                        monitorLogNode.put("projectName", "发起侦测");
                        break;
                    case "en_US":
                        monitorLogNode.put("projectName", "Initiate detection");
                        break;
                    default:
                        monitorLogNode.put("projectName", "发起侦测");
                        break;
                }
                monitorLogNode.put("activityType", "auto");
                monitorLogNode.put("taskState", "finished");
                monitorLogNode.put("source_no", monitorLog.getSourceId());
                monitorLogNode.put("traceId", monitorLog.getTraceId());
                monitorLogNode.put("appCode", monitorLog.getAppCode());
                monitorLogNode.put("ruleCode", monitorLog.getRuleCode());
                monitorLogNode.put("rowData", monitorLogEmptyRowDataAryNode);
                // Error time equals created time here because a successful row has no error;
                // FastDateFormat.format accepts the Date itself.
                monitorLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(monitorLog.getCreatedTime()));
                pSourceIdInfoArynode.add(monitorLogNode);

                // Each project log under the trace is expanded into rows for its tasks and
                // activities, with app name and rule code taken from the monitor log.
                for (ProjectLog projectLog : projectLogMapByTraceId.get(traceId)) {
                    Map<String, Object> projectLogNode = new HashMap<>();
                    projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                    projectLogNode.put("healthState", "normal");
                    this.setAppNameByLocale(projectLogNode, monitorLog, tLocale);
                    this.setProjectNameByLocale(projectLogNode, projectLog, tLocale);
                    projectLogNode.put("activityType", "auto");
                    if (projectLog.getState() == 1 || projectLog.getState() == 2) {
                        projectLogNode.put("taskState", "continued");
                    } else if (projectLog.getState() == 3) {
                        projectLogNode.put("taskState", "finished");
                    }
                    projectLogNode.put("source_no", projectLog.getSourceIds());
                    projectLogNode.put("traceId", monitorLog.getTraceId());
                    projectLogNode.put("appCode", monitorLog.getAppCode());
                    projectLogNode.put("ruleCode", monitorLog.getRuleCode());
                    projectLogNode.put("projectId", projectLog.getProjectId());
                    projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                    projectLogNode.put("processSerialNumber", projectLog.getProcessSerialNumber());
                    projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime()));

                    // Tasks are found by the project log's process serial number and then grouped
                    // by task uid.
                    Map<String, String> tTaskCondition = new HashMap<>();
                    tTaskCondition.put(TaskLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), projectLog.getProcessSerialNumber());
                    List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                    if (taskLogs != null && !taskLogs.isEmpty()) {
                        // The map is rebuilt for every project log, and set to an empty map when
                        // no task logs match, so uids of an earlier run never carry over.
                        taskLogMapByTaskUid = logManipulateService.mapTaskLogByType(taskLogs, MappingTypeEnum.TASK_UID.getType());
                    } else {
                        taskLogMapByTaskUid = new HashMap<>();
                    }
                    for (String taskUid : taskLogMapByTaskUid.keySet()) {
                        Map<String, String> tActivityCondition = new HashMap<>();
                        tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                        tActivityCondition.put(ActivityLogConditionEnum.TASK_UID.toString(), taskUid);
                        // Every ptm activity of the task uid gets its own row, unlike the stuck
                        // path, which keeps only the first.
                        List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                        if (activitiLogs != null && !activitiLogs.isEmpty()) {
                            for (ActivityLog activityLog : activitiLogs) {
                                Map<String, Object> taskOrActivityLogNode = new HashMap<>();
                                pSourceIdInfoArynode.add(taskOrActivityLogNode);
                                taskOrActivityLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                taskOrActivityLogNode.put("projectCardId", projectLog.getProjectCardId());
                                taskOrActivityLogNode.put("healthState", "normal");
                                taskOrActivityLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                this.setAppNameByLocale(taskOrActivityLogNode, monitorLog, tLocale);
                                this.setProjectNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                                TaskLog tTaskLog = null;
                                // The task uid comes from this map's own keys, so its list is
                                // present; the latest task log supplies the task name and id.
                                tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                                Map<String, String> tActivityAtmcCondition = new HashMap<>();
                                ActivityLog activityAtmcLog = null;
                                tActivityAtmcCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "atmc");
                                tActivityAtmcCondition.put(ActivityLogConditionEnum.ACTIVITY_UID.toString(), activityLog.getActivityUid());
                                tActivityAtmcCondition.put(ActivityLogConditionEnum.TASK_CARD_ID.toString(), activityLog.getTaskCardId());
                                tActivityAtmcCondition.put(ActivityLogConditionEnum.TOP_ONE_RECORD.toString(), "");
                                // As on the stuck path, the atmc record for the activity and task
                                // card id takes priority over the ptm activity for the fields it
                                // has.
                                List<ActivityLog> activityAtmcLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityAtmcCondition);
                                if (activityAtmcLogs != null && activityAtmcLogs.size() != 0) {
                                    activityAtmcLog = activityAtmcLogs.get(0);
                                }
                                taskOrActivityLogNode.put("activityType", activityLog.getActivityType());
                                if (activityLog != null) {
                                    if (activityLog.getState() == 1 || activityLog.getState() == 2) {
                                        taskOrActivityLogNode.put("taskState", "continued");
                                    } else if (activityLog.getState() == 3) {
                                        taskOrActivityLogNode.put("taskState", "finished");
                                    }
                                }
                                // Source number, task card id and task uid prefer the atmc record
                                // and fall back to the ptm activity.
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("source_no", activityAtmcLog.getSourceNo());
                                } else {
                                    taskOrActivityLogNode.put("source_no", activityLog.getSourceNo());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                    taskOrActivityLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                    taskOrActivityLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                    taskOrActivityLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                } else {
                                    taskOrActivityLogNode.put("performerId", activityLog.getPerformerId());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                } else {
                                    taskOrActivityLogNode.put("performerName", activityLog.getPerformerName());
                                }

                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("operate", activityAtmcLog.getOperate());
                                }

                                if (activityAtmcLog != null && activityAtmcLog.getOperateTime() != null) {
                                    taskOrActivityLogNode.put("operateTime", formatToSecond.format(activityAtmcLog.getOperateTime().getTime()));
                                }

                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                                } else {
                                    taskOrActivityLogNode.put("taskCardId", activityLog.getTaskCardId());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                                } else {
                                    taskOrActivityLogNode.put("taskUid", activityLog.getTaskUid());
                                }
                                taskOrActivityLogNode.put("processSerialNumber", activityLog.getProcessSerialNumber());
                                taskOrActivityLogNode.put("appCode", monitorLog.getAppCode());
                                taskOrActivityLogNode.put("ruleCode", monitorLog.getRuleCode());
                                // Task name and id are set only when a latest task log was found;
                                // state 1 or 2 also copies the task's name, id, card id and uid
                                // onto the project row.
                                if (tTaskLog != null) {
                                    this.setTaskNameByLocale(taskOrActivityLogNode, tTaskLog, tLocale);
                                    taskOrActivityLogNode.put("taskId", tTaskLog.getTaskId());
                                    if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                        this.setTaskNameByLocale(projectLogNode, tTaskLog, tLocale);
                                        projectLogNode.put("activityType", activityLog.getActivityType());
                                        projectLogNode.put("taskId", tTaskLog.getTaskId());
                                        if (activityAtmcLog != null) {
                                            projectLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                                        } else {
                                            projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                                        }
                                        if (activityAtmcLog != null) {
                                            projectLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                                        } else {
                                            projectLogNode.put("taskUid", activityLog.getTaskUid());
                                        }
                                    }
                                }
                            }
                        } else {
                            // A task uid with no ptm activity still gets one row, built from its
                            // latest task log with an empty activityType.
                            Map<String, Object> taskOrActivityLogNode = new HashMap<>();
                            // The map is listed before it is filled, so when no latest task log
                            // comes back it stays in the list as an empty map.
                            pSourceIdInfoArynode.add(taskOrActivityLogNode);
                            List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                            TaskLog tTaskLog = null;
                            tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                            if (tTaskLog != null) {
                                taskOrActivityLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(tTaskLog.getCreatedTime().getTime()));
                                taskOrActivityLogNode.put("projectCardId", projectLog.getProjectCardId());
                                taskOrActivityLogNode.put("healthState", "normal");
                                taskOrActivityLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(tTaskLog.getCreatedTime().getTime()));
                                this.setAppNameByLocale(taskOrActivityLogNode, monitorLog, tLocale);
                                this.setProjectNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                taskOrActivityLogNode.put("activityType", "");
                                if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                    taskOrActivityLogNode.put("taskState", "continued");
                                } else if (tTaskLog.getState() == 3) {
                                    taskOrActivityLogNode.put("taskState", "finished");
                                }
                                taskOrActivityLogNode.put("source_no", tTaskLog.getSourceIds());
                                taskOrActivityLogNode.put("processSerialNumber", tTaskLog.getProcessSerialNumber());
                                taskOrActivityLogNode.put("appCode", monitorLog.getAppCode());
                                taskOrActivityLogNode.put("ruleCode", monitorLog.getRuleCode());
                                this.setTaskNameByLocale(taskOrActivityLogNode, tTaskLog, tLocale);
                                taskOrActivityLogNode.put("taskId", tTaskLog.getTaskId());
                                if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                    this.setTaskNameByLocale(projectLogNode, tTaskLog, tLocale);
                                    projectLogNode.put("activityType", "");
                                    projectLogNode.put("taskId", tTaskLog.getTaskId());
                                    projectLogNode.put("taskUid", tTaskLog.getTaskUid());
                                }
                            }
                        }
                    }
                    // The whole accumulated list, including rows passed in from
                    // generateStuckResult, is re-sorted after each project log and reassigned to
                    // the parameter.
                    pSourceIdInfoArynode = jsonManipulateService.sortJsonArrayByAttribute(pSourceIdInfoArynode, LogAttributeEnum.CREATED_TIME.getAttribute(), true);
                }
            }

            // Without a monitor log no monitor row is emitted, and app name and app code come from
            // the project log, with no ruleCode on these rows.
            if (!monitorLogExist) {
                for (ProjectLog projectLog : projectLogMapByTraceId.get(traceId)) {
                    Map<String, Object> projectLogNode = new HashMap<>();
                    projectLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime().getTime()));
                    projectLogNode.put("healthState", "normal");
                    this.setAppNameByLocale(projectLogNode, projectLog, tLocale);
                    this.setProjectNameByLocale(projectLogNode, projectLog, tLocale);
                    projectLogNode.put("activityType", "auto");
                    if (projectLog.getState() == 1 || projectLog.getState() == 2) {
                        projectLogNode.put("taskState", "continued");
                    } else if (projectLog.getState() == 3) {
                        projectLogNode.put("taskState", "finished");
                    }
                    projectLogNode.put("source_no", projectLog.getSourceIds());
                    projectLogNode.put("traceId", projectLog.getTraceId());
                    projectLogNode.put("appCode", projectLog.getAppCode());
                    projectLogNode.put("projectId", projectLog.getProjectId());
                    projectLogNode.put("projectCardId", projectLog.getProjectCardId());
                    projectLogNode.put("processSerialNumber", projectLog.getProcessSerialNumber());
                    projectLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(projectLog.getCreatedTime()));

                    Map<String, String> tTaskCondition = new HashMap<>();
                    tTaskCondition.put(TaskLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), projectLog.getProcessSerialNumber());
                    // Same task lookup by process serial number as in the monitor branch, with the
                    // uid map rebuilt for this project log.
                    List<TaskLog> taskLogs = logManipulateService.getTargetTaskLogs(tAllTaskLogs, tTaskCondition);
                    if (taskLogs != null && !taskLogs.isEmpty()) {
                        taskLogMapByTaskUid = logManipulateService.mapTaskLogByType(taskLogs, MappingTypeEnum.TASK_UID.getType());
                    } else {
                        taskLogMapByTaskUid = new HashMap<>();
                    }
                    for (String taskUid : taskLogMapByTaskUid.keySet()) {
                        Map<String, String> tActivityCondition = new HashMap<>();
                        tActivityCondition.put(ActivityLogConditionEnum.APP_ID.toString(), "ptm");
                        tActivityCondition.put(ActivityLogConditionEnum.TASK_UID.toString(), taskUid);
                        List<ActivityLog> activitiLogs = logManipulateService.getTargetActivityLogs(tAllActivityLogs, tActivityCondition);
                        if (activitiLogs != null && !activitiLogs.isEmpty()) {
                            for (ActivityLog activityLog : activitiLogs) {
                                Map<String, Object> taskOrActivityLogNode = new HashMap<>();
                                pSourceIdInfoArynode.add(taskOrActivityLogNode);
                                taskOrActivityLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                taskOrActivityLogNode.put("projectCardId", projectLog.getProjectCardId());
                                taskOrActivityLogNode.put("healthState", "normal");
                                taskOrActivityLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(activityLog.getCreatedTime().getTime()));
                                // App name comes from the project log here because no monitor log
                                // exists for this trace.
                                this.setAppNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                this.setProjectNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                                TaskLog tTaskLog = null;
                                tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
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
                                taskOrActivityLogNode.put("activityType", activityLog.getActivityType());
                                if (activityLog != null) {
                                    if (activityLog.getState() == 1 || activityLog.getState() == 2) {
                                        taskOrActivityLogNode.put("taskState", "continued");
                                    } else if (activityLog.getState() == 3) {
                                        taskOrActivityLogNode.put("taskState", "finished");
                                    }
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("source_no", activityAtmcLog.getSourceNo());
                                } else {
                                    taskOrActivityLogNode.put("source_no", activityLog.getSourceNo());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("performerId", activityAtmcLog.getPerformerId());
                                    taskOrActivityLogNode.put("agentPerformerId", activityAtmcLog.getAgentPerformerId());
                                    taskOrActivityLogNode.put("agentPerformerName", activityAtmcLog.getAgentPerformerName());
                                    taskOrActivityLogNode.put("performerType", activityAtmcLog.getPerformerType());
                                } else {
                                    taskOrActivityLogNode.put("performerId", activityLog.getPerformerId());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("performerName", activityAtmcLog.getPerformerName());
                                } else {
                                    taskOrActivityLogNode.put("performerName", activityLog.getPerformerName());
                                }

                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("operate", activityAtmcLog.getOperate());
                                }

                                if (activityAtmcLog != null && activityAtmcLog.getOperateTime() != null) {
                                    taskOrActivityLogNode.put("operateTime", formatToSecond.format(activityAtmcLog.getOperateTime().getTime()));
                                }

                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                                } else {
                                    taskOrActivityLogNode.put("taskCardId", activityLog.getTaskCardId());
                                }
                                if (activityAtmcLog != null) {
                                    taskOrActivityLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                                } else {
                                    taskOrActivityLogNode.put("taskUid", activityLog.getTaskUid());
                                }
                                taskOrActivityLogNode.put("processSerialNumber", activityLog.getProcessSerialNumber());
                                // Only appCode is set; these rows have no ruleCode, so a rule-code
                                // search drops them.
                                taskOrActivityLogNode.put("appCode", projectLog.getAppCode());
                                if (tTaskLog != null) {
                                    this.setTaskNameByLocale(taskOrActivityLogNode, tTaskLog, tLocale);
                                    taskOrActivityLogNode.put("taskId", tTaskLog.getTaskId());
                                    if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                        this.setTaskNameByLocale(projectLogNode, tTaskLog, tLocale);
                                        projectLogNode.put("taskId", tTaskLog.getTaskId());
                                        projectLogNode.put("activityType", activityLog.getActivityType());
                                        if (activityAtmcLog != null) {
                                            projectLogNode.put("taskCardId", activityAtmcLog.getTaskCardId());
                                        } else {
                                            projectLogNode.put("taskCardId", activityLog.getTaskCardId());
                                        }
                                        if (activityAtmcLog != null) {
                                            projectLogNode.put("taskUid", activityAtmcLog.getTaskUid());
                                        } else {
                                            projectLogNode.put("taskUid", activityLog.getTaskUid());
                                        }
                                    }
                                }
                            }
                        } else {
                            Map<String, Object> taskOrActivityLogNode = new HashMap<>();
                            pSourceIdInfoArynode.add(taskOrActivityLogNode);
                            List<TaskLog> tTaskLogs = taskLogMapByTaskUid.get(taskUid);
                            TaskLog tTaskLog = null;
                            // The latest task log of this uid supplies every field; a null result
                            // again leaves an empty map listed.
                            tTaskLog = logManipulateService.getLatestTaskLog(tTaskLogs);
                            if (tTaskLog != null) {
                                taskOrActivityLogNode.put(LogAttributeEnum.CREATED_TIME.getAttribute(), formatToSecond.format(tTaskLog.getCreatedTime().getTime()));
                                taskOrActivityLogNode.put("projectCardId", projectLog.getProjectCardId());
                                taskOrActivityLogNode.put("healthState", "normal");
                                taskOrActivityLogNode.put(LogAttributeEnum.ERROR_TIME.getAttribute(), formatToSecond.format(tTaskLog.getCreatedTime().getTime()));
                                this.setAppNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                this.setProjectNameByLocale(taskOrActivityLogNode, projectLog, tLocale);
                                taskOrActivityLogNode.put("activityType", "");
                                if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                    taskOrActivityLogNode.put("taskState", "continued");
                                } else if (tTaskLog.getState() == 3) {
                                    taskOrActivityLogNode.put("taskState", "finished");
                                }
                                taskOrActivityLogNode.put("source_no", tTaskLog.getSourceIds());
                                taskOrActivityLogNode.put("processSerialNumber", tTaskLog.getProcessSerialNumber());
                                taskOrActivityLogNode.put("appCode", projectLog.getAppCode());
                                this.setTaskNameByLocale(taskOrActivityLogNode, tTaskLog, tLocale);
                                taskOrActivityLogNode.put("taskId", tTaskLog.getTaskId());
                                if (tTaskLog.getState() == 1 || tTaskLog.getState() == 2) {
                                    this.setTaskNameByLocale(projectLogNode, tTaskLog, tLocale);
                                    projectLogNode.put("taskId", tTaskLog.getTaskId());
                                    projectLogNode.put("activityType", "");
                                    projectLogNode.put("taskUid", tTaskLog.getTaskUid());
                                }
                            }
                        }
                    }
                    // The accumulated list is re-sorted after each project log, as in the monitor
                    // branch.
                    pSourceIdInfoArynode = jsonManipulateService.sortJsonArrayByAttribute(pSourceIdInfoArynode, LogAttributeEnum.CREATED_TIME.getAttribute(), true);
                }
            }
        }
        return pSourceIdInfoArynode;
    }

    /**
     * Searches by serial number, source id or rule code: it gathers rows through the generators,
     * keeps those matching the filters, and sorts the kept rows by created time.
     */
    private List<Map<String, Object>> sourceNoSearch(List<Map<String, Object>> pSourceIdInfoArynode, String pTenantId, String pQueryStartDate, String pQueryEndDate, String pCondition, String pSourceId, String pRuleCode, String pCreatedTime, String pProcessSerialNumber) throws ParseException {
        List<Map<String, Object>> finalSourceIdInfoArayNode = new ArrayList<>();
        // Created per call because SimpleDateFormat is not thread-safe; parse reads only a leading
        // yyyy-MM-dd and ignores anything after it, so a value with a time part is reduced to its
        // day.
        SimpleDateFormat formatToDate = new SimpleDateFormat("yyyy-MM-dd");

        // A serial-number search needs both the serial number and its created time; with either
        // blank the search falls to the date window given by the caller.
        if (!StringUtil.isEmptyOrSpace(pProcessSerialNumber) && !StringUtil.isEmptyOrSpace(pCreatedTime)) {
            Date tCreateDate = formatToDate.parse(pCreatedTime);
            // The window runs from the run's created day to today, and both generators run with
            // the caller's condition so stuck and successful rows of the run are both found.
            pSourceIdInfoArynode = this.generateStuckResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tCreateDate), formatToDate.format(Calendar.getInstance().getTime()), pCondition);
            pSourceIdInfoArynode = this.generateSuccessResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tCreateDate), formatToDate.format(Calendar.getInstance().getTime()), pCondition);

            for (Map<String, Object> node : pSourceIdInfoArynode) {
                // Matching is an exact string comparison, so rows without a processSerialNumber
                // key never pass.
                if (node.get("processSerialNumber") != null && pProcessSerialNumber.equals(node.get("processSerialNumber"))) {
                    finalSourceIdInfoArayNode.add(node);
                }
            }
        } else {
            // Both window ends must be given and parse as yyyy-MM-dd, or a ParseException reaches
            // the caller; reformatting the parsed dates passes them to the generators in that
            // pattern.
            Date tStartDate = formatToDate.parse(pQueryStartDate);
            Date tEndDate = formatToDate.parse(pQueryEndDate);
            // The condition must be non-null here, as it is not defaulted on this path; a value
            // other than STUCK, SUCCESS or TOTAL leaves the rows unchanged, so only rows already
            // in the list are filtered.
            if (pCondition.equals(ExecutionViewSearchEnum.STUCK.getType())) {
                pSourceIdInfoArynode = this.generateStuckResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tStartDate), formatToDate.format(tEndDate), pCondition);
            } else if (pCondition.equals(ExecutionViewSearchEnum.SUCCESS.getType())) {
                pSourceIdInfoArynode = this.generateStuckResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tStartDate), formatToDate.format(tEndDate), pCondition);
                pSourceIdInfoArynode = this.generateSuccessResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tStartDate), formatToDate.format(tEndDate), pCondition);
            } else if (pCondition.equals(ExecutionViewSearchEnum.TOTAL.getType())) {
                pSourceIdInfoArynode = this.generateStuckResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tStartDate), formatToDate.format(tEndDate), pCondition);
                pSourceIdInfoArynode = this.generateSuccessResult(pSourceIdInfoArynode, pTenantId, formatToDate.format(tStartDate), formatToDate.format(tEndDate), pCondition);
            }
        }
        // This filter runs after either branch and appends to the same result list.
        for (Map<String, Object> node : pSourceIdInfoArynode) {
            if (!StringUtil.isEmptyOrSpace(pSourceId) && !StringUtil.isEmptyOrSpace(pRuleCode)) {
                // Example: source id "100" matches a source_no of "SO-1001" because matching is by
                // substring, and rule code "R01,R02" keeps a row whose ruleCode is "R02" because
                // the row's code must appear inside the requested text.
                if (node.get("source_no") != null && String.valueOf(node.get("source_no")).indexOf(pSourceId) != -1 && node.get("ruleCode") != null && pRuleCode.contains(String.valueOf(node.get("ruleCode")))) {
                    finalSourceIdInfoArayNode.add(node);
                }
            } else if (!StringUtil.isEmptyOrSpace(pSourceId)) {
                // With only a source id, rows are kept on source_no alone; source_no may hold a
                // list of ids, which is matched on its String.valueOf text.
                if (node.get("source_no") != null && String.valueOf(node.get("source_no")).indexOf(pSourceId) != -1) {
                    finalSourceIdInfoArayNode.add(node);
                }
            } else {
                // With only a rule code, rows lacking ruleCode are dropped; with neither filter
                // given, no row is added here.
                if (!StringUtil.isEmptyOrSpace(pRuleCode)) {
                    if (node.get("ruleCode") != null && pRuleCode.contains(String.valueOf(node.get("ruleCode")))) {
                        finalSourceIdInfoArayNode.add(node);
                    }
                }
            }
        }
        // The filtered rows are sorted by created time in the same way as the full search before
        // execute wraps them.
        return jsonManipulateService.sortJsonArrayByAttribute(finalSourceIdInfoArayNode, LogAttributeEnum.CREATED_TIME.getAttribute(), true);
    }
}
