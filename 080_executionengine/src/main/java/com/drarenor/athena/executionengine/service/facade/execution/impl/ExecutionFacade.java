/*
 * Runs an engine request end to end. prepare validates the tenant id, the routerKey header and the
 * action id, then has the router facade build and fill an ExecuteContext. It fetches the execution
 * rule from the theme-map client and has the router analyse that rule into the context.
 * getRootAction picks the ActionBase bean to start from, and doExecuteAction runs it, then either
 * returns its entry from the context's action responses or turns the failure into a
 * BusinessException, reporting any error log asynchronously. execute, query and verify share this
 * prepare-then-run order and differ in what they return, while generateMetaHandler builds and
 * merges metadata on its own.
 */
package com.drarenor.athena.executionengine.service.facade.execution.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.component.action.ActionBase;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.LogDataDto;
import com.drarenor.athena.executionengine.dto.LogDto;
import com.drarenor.athena.executionengine.dto.runinfo.DebugDto;
import com.drarenor.athena.executionengine.dto.runinfo.MetricExecutionDto;
import com.drarenor.athena.executionengine.enumtype.ActionTypeEnum;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.model.reporter.ErrorLogReportDto;
import com.drarenor.athena.executionengine.service.client.IThemeMapClient;
import com.drarenor.athena.executionengine.service.facade.execution.IExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingHandler;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingManager;
import com.drarenor.athena.executionengine.service.facade.mapping.data.MetaGenerator;
import com.drarenor.athena.executionengine.service.facade.reporter.IReporter;
import com.drarenor.athena.executionengine.service.facade.router.IDataAnalyzerRouterFacade;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.util.ExceptionUtils;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.drarenor.athena.executionengine.util.ThreadPoolUtils;
import com.drarenor.athena.executionengine.vo.MetricResultVo;
import com.google.common.base.Stopwatch;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.apache.lucene.util.RamUsageEstimator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ExecutionFacade implements IExecutionFacade {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionFacade.class);
    /**
     * An action id that begins with this prefix is treated as a metric id, so the root action
     * becomes a PULL_DATA action found in the context instead of a direct lookup by id.
     */
    public static final String METRIC_ACTION_PREFIX = "METRIC_";

    private IDataAnalyzerRouterFacade dataAnalyzerRouterFacade;

    private IThemeMapClient themeMapClient;

    private IReporter reporter;

    /**
     * Spring injects the router facade by type and picks the theme-map client and error reporter
     * beans by qualifier name, so other implementations of those interfaces are not used here.
     */
    public ExecutionFacade(IDataAnalyzerRouterFacade dataAnalysisRouterFacade,
                           @Qualifier("engineThemeMapClient") IThemeMapClient themeMapClient,
                           @Qualifier("engineErrorLogReporter") IReporter reporter) {
        this.dataAnalyzerRouterFacade = dataAnalysisRouterFacade;
        this.themeMapClient = themeMapClient;
        this.reporter = reporter;
    }

    /**
     * Returns the root action's response as stored in the context. For a metric id in debug mode,
     * that response is cast to a Map and gets a runInfo entry added.
     */
    @Override
    public Object execute(InputParamModule inputParam) {

        LOGGER.info(new LogDto("\u6267\u884c\u5f15\u64ce\u63a5\u6536\u8bf7\u6c42,\u5f00\u59cb\u6267\u884c").toString());
        LOGGER.info("\u6267\u884c\u5f15\u64ce\u63a5\u6536\u7684\u53c2\u6570:{} ", inputParam);
        // The optional source header only turns on the extra entry and exit log lines and has no
        // effect on execution.
        String source = (String) DWServiceContext.getContext().getRequestHeader().get("source");
        if(StringUtils.isNotEmpty(source)) {
            LOGGER.error(String.format("agiledata_%s_pulling\u5165\u53c2:%s",source,inputParam.toString()));
        }

        long startTime = System.currentTimeMillis();
        ExecuteContext context = prepare(inputParam);
        ActionDto actionDto = getRootAction(inputParam.getActionId(), context);
        // prepare has already succeeded here, so a null action means the rule held no param for
        // this id, or no bean matched its action name; the request fails with ACTION_NOT_FOUND.
        if (null == actionDto.getActionBase()) {
            throw ExceptionUtils.buildBusinessException(ErrorCodeEnum.ACTION_NOT_FOUND, inputParam.getActionId());
        }

        Object obj = doExecuteAction(actionDto.getActionBase(), context, actionDto.getActionParam());
        long timeTaken = System.currentTimeMillis() - startTime;
        LOGGER.info("\u6267\u884c\u5f15\u64ceduringExecute action:{}\u603b\u8017\u65f6 :{}ms", inputParam.getActionId(), timeTaken);
        if(StringUtils.isNotEmpty(source)) {
            LOGGER.error(String.format("agiledata_%s_pulling\u51fa\u53c2:\u4e0d\u8f93\u51fa\u6570\u636e,\u6267\u884c\u8017\u65f6:%sms",source,timeTaken));
        }

        // Sizes are logged in whole megabytes using integer division, so a context of 3,000,000
        // bytes logs as 2, and anything under 1,048,576 bytes logs as 0.
        LOGGER.info("\u6267\u884c\u5b8c\uff0c\u4e0a\u4e0b\u6587\u5927\u5c0f\u4e3a:{}M",RamUsageEstimator.sizeOfObject(context)/(1024*1024));
        LOGGER.info("\u6267\u884c\u5b8c\uff0c\u4e0a\u4e0b\u6587\u5927\u5c0factionResponse\u4e3a:{}M",RamUsageEstimator.sizeOfObject(context.getActionResponse())/(1024*1024));

        // in debug mode a metric result also carries the run info
        if( context.isDebug() && actionDto.isMetric()) {
            // The cast assumes a metric root action stores a Map as its response; the map is
            // changed in place and returned.
            Map<String,Object> map = (Map<String, Object>) obj;
            map.put("runInfo", context.getRunInfo());
            return map;
        }
        return obj;
    }

    /**
     * Uses the same preparation and execution as execute, but always wraps the result in a
     * MetricResultVo together with debug data, whatever the debug flag is.
     */
    @Override
    public MetricResultVo query(InputParamModule inputParam) {

        LOGGER.info(String.format("agiledata_%s_\u63a5\u6536\u7684\u53c2\u6570:%s ", "executionEngine", JSONObject.toJSONString(inputParam)));
        String source = (String) DWServiceContext.getContext().getRequestHeader().get("source");
        if(StringUtils.isNotEmpty(source)) {
            LOGGER.error(String.format("agiledata_%s_pulling\u5165\u53c2:%s",source,inputParam.toString()));
        }

        long startTime = System.currentTimeMillis();
        ExecuteContext context = prepare(inputParam);
        ActionDto actionDto = getRootAction(inputParam.getActionId(), context);
        if (null == actionDto.getActionBase()) {
            throw ExceptionUtils.buildBusinessException(ErrorCodeEnum.ACTION_NOT_FOUND, inputParam.getActionId());
        }

        Object obj = doExecuteAction(actionDto.getActionBase(), context, actionDto.getActionParam());

        long timeTaken = System.currentTimeMillis() - startTime;
        LOGGER.info("\u6307\u6807\u53d6\u6570duringExecute action:{}\u603b\u8017\u65f6 :{}ms", inputParam.getActionId(),timeTaken);
        LogUtils.buildAgileLog("pulldata",LogUtils.SUCCESS, inputParam.getActionId(), "-", "-");
        if(StringUtils.isNotEmpty(source)) {
            LOGGER.error(String.format("agiledata_%s_pulling\u51fa\u53c2:\u4e0d\u8f93\u51fa\u6570\u636e,\u6267\u884c\u8017\u65f6:%sms",source,timeTaken));
        }
        // record the metric execution details for the debug result
        MetricExecutionDto metricExecutionDto = context.getRunInfo().getMetricExecutionDto();
        // Each call files the context's action execution list under a fresh random UUID, and the
        // metric execution record carries the same UUID so the DebugDto can match the two.
        metricExecutionDto.setMetricId(inputParam.getActionId());
        String uuid = UUID.randomUUID().toString();
        metricExecutionDto.setUuid(uuid);
        context.getRunInfo().getActionExecutionMap().put(uuid, context.getRunInfo().getActionExecutionDtos());
        DebugDto debugDto = new DebugDto(context.getRunInfo().getActionExecutionMap(), metricExecutionDto);
        LOGGER.info(String.format("agiledata_%s_\u63a5\u6536\u7684\u51fa\u53c2:%s ", "executionEngine", JSONObject.toJSONString(obj)));

        return new MetricResultVo(obj,debugDto);
    }

    /**
     * Resolves the root action; a metric id resolves to the first PULL_DATA action.
     * @param actionId
     * @param context
     * @return
     */
    private ActionDto getRootAction(String actionId, ExecuteContext context) {

        // Example: actionId METRIC_sales takes this branch no matter what follows the prefix. The
        // first PULL_DATA param in the map's iteration order becomes the root, so get(0) needs at
        // least one such param.
        if(actionId.startsWith(METRIC_ACTION_PREFIX)) {
            List<ActionParam> collect = context.getActionParamMap().entrySet().stream()
                    .filter(e -> ActionTypeEnum.PULL_DATA.getType().equalsIgnoreCase(e.getValue().getActionType()) )
                    .map(e -> e.getValue())
                    .collect(Collectors.toList());
            // The action name stored in the param serves as the Spring bean name of the ActionBase
            // to run.
            ActionBase actionBase = ContextUtils.getBean(collect.get(0).getActionName(), ActionBase.class);
            ActionDto actionDto = new ActionDto(actionBase, collect.get(0));
            actionDto.setMetric(true);
            return actionDto;
        }
        // For a plain id, the param is looked up directly. When it is missing, the ActionDto
        // carries a null action, which execute and query check for.
        ActionBase executeAction = Optional.ofNullable(context.getActionParam(actionId))
                .map(ap -> ContextUtils.getBean(ap.getActionName(), ActionBase.class))
                .orElse(null);
        return new ActionDto(executeAction, context.getActionParam(actionId));
    }

    /**
     * Validates the request and builds the execution context from the ThemeMap execution rule.
     * @param inputParam
     * @return
     */
    private ExecuteContext prepare(InputParamModule inputParam) {

        // The checks run before any remote call: tenant id first, then the routerKey header, then
        // action id. The tenant and action checks share the same error code.
        if(StringUtils.isBlank(inputParam.getTenantId())) {
            throw new BusinessException(ErrorCodeEnum.TENANT_OR_ACTION_EMPTY.getCode(), ErrorCodeEnum.TENANT_OR_ACTION_EMPTY.getMessage());
        }

        Object routerKey = DWServiceContext.getContext().getRequestHeader().get("routerKey");
        // A missing header and one whose string form is empty both fail; the value is later cast
        // to String when stored in the context.
        if (routerKey==null || StringUtils.isEmpty(String.valueOf(routerKey))) {
            throw new BusinessException(ErrorCodeEnum.ROUTER_KEY_EMPTY.getCode(), ErrorCodeEnum.ROUTER_KEY_EMPTY.getMessage());
        }
        String token = DWServiceContext.getContext().getToken();

        if(StringUtils.isBlank(inputParam.getActionId())) {
            throw new BusinessException(ErrorCodeEnum.TENANT_OR_ACTION_EMPTY.getCode(), ErrorCodeEnum.TENANT_OR_ACTION_EMPTY.getMessage());
        }

        // The router facade must build the context and analyse the input params first, because the
        // input and system param keys it fills in are sent with the execution-rule request.
        ExecuteContext context = dataAnalyzerRouterFacade.initExecuteContext(inputParam, token);
        context.setRouterKey((String) routerKey);
        dataAnalyzerRouterFacade.analyseInputParam(context);

        Stopwatch stopwatch = Stopwatch.createStarted();
        JSONObject executionRule = themeMapClient.getExecutionRule(inputParam.getActionId(), inputParam.getTenantId(), context.getInputParamKeys(), context.getSysParamKeys(), token);
        stopwatch.stop();
        LOGGER.info("\u8bf7\u6c42ThemeMap \u83b7\u53d6 action[{}]\u4fe1\u606f\u8017\u65f6:{}\u6beb\u79d2", inputParam.getActionId(), stopwatch.elapsed(TimeUnit.MILLISECONDS));
        // Resetting and restarting the stopwatch makes the next timing log cover only the rule
        // analysis, not the remote fetch.
        stopwatch.reset().start();

        // A null or empty rule means the theme-map client returned nothing for this action and
        // tenant, leaving nothing to build the context from.
        if (MapUtils.isEmpty(executionRule)) {
            throw ExceptionUtils.buildBusinessException(ErrorCodeEnum.METADATA_IS_EMPTY, inputParam.getActionId());
        }

        // A failure while analysing the rule is only written to the agile log under code
        // P.EE.500.0012. The exception is not rethrown, and prepare still returns the context.
        try{
            dataAnalyzerRouterFacade.analyseThemeMapData(context, executionRule);
            LogUtils.buildAgileLog("analyseExecutionRule",LogUtils.SUCCESS, executionRule.toJSONString(),"","");
        }catch(Exception e){
            LogUtils.buildAgileLog("analyseExecutionRule","P.EE.500.0012", executionRule.toJSONString(),"\u6570\u636e\u6d41\u914d\u7f6e\u89e3\u6790\u5f02\u5e38\uff0c\u53ef\u80fd\u7684\u539f\u56e0\u662f\uff1aMICTRANS\u8282\u70b9\u914d\u7f6e\u4e0e\u5bf9\u5e94\u6a21\u677f\u914d\u7f6e\u4e0d\u4e00\u81f4\uff0c\u5931\u8d25\u539f\u56e0\uff1a\u3010"+e.getMessage() +"\u3011\uff1a","\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458");
        }
        LOGGER.info("\u6267\u884c\u5f15\u64ce\u89e3\u6790ThemeMap action[{}]\u7ed3\u6784\u8017\u65f6:{}\u6beb\u79d2", inputParam.getActionId(), stopwatch.elapsed(TimeUnit.MILLISECONDS));

        return context;

    }

    /**
     * Returns the response the action stored under its own action id in the context's response
     * map. A false result from execute becomes a BusinessException, with the error chosen in this
     * order: the context's error log, then its execute error message, then a generic
     * ACTION_EXECUTE_FAIL carrying the action id.
     */
    private Object doExecuteAction(ActionBase executeAction, ExecuteContext context, ActionParam actionParam) {

        Object response;
        boolean executeState = executeAction.execute(context, actionParam);
        if (!executeState) {
            if(context.getErrorLog() != null) {
                // Reporting is handed to a thread pool and not awaited, so the exception below is
                // thrown without waiting for the report.
                doReportErrorLog(context);
                String source = (String) DWServiceContext.getContext().getRequestHeader().get("source");
                LOGGER.error(String.format("agiledata_%s_pulling\u51fa\u53c2:%s",source,context.getErrorLog().toString()));
                throw new BusinessException(context.getErrorLog().getErrorCode(), context.getErrorLog().getErrorMessage());
            }
            LogUtils.buildAgileLog("pulldata", ErrorCodeEnum.ACTION_EXECUTE_FAIL.getCode(), "\u6307\u6807id\uff1a"+actionParam.getActionId(),"PULLING\u53d6\u6570\u5f02\u5e38\uff0c\u5931\u8d25\u539f\u56e0\uff1a\u3010\u7a0b\u5e8f\u8fd0\u884c\u65f6\u5f02\u5e38\u3011","\u4f9d\u636e\u4e0d\u540c\u7684\u9519\u8bef\u72b6\u51b5\u5148\u81ea\u884c\u5904\u7406\uff0c\u5982\u95ee\u9898\u4ecd\u672a\u89e3\u51b3\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458");
            LOGGER.error(new LogDto("\u6267\u884c\u5f15\u64ce\u6267\u884c\u5931\u8d25", Arrays.asList(new LogDataDto(actionParam.getActionId(),"actionId", "config", "actionId"))).toString());
            if (Objects.nonNull(context.getExecuteErrorMessage())) {
                throw new BusinessException(context.getExecuteErrorMessage().getErrorCode(), context.getExecuteErrorMessage().getErrorMsg());
            } else {
                throw ExceptionUtils.buildBusinessException(ErrorCodeEnum.ACTION_EXECUTE_FAIL, actionParam.getActionId());
            }
        } else {
            // For a metric root, the key is the PULL_DATA action's own id, not the metric id from
            // the request.
            response = context.getActionResponse().get(actionParam.getActionId());
        }

        return response;
    }

    /**
     * Reports the context's error log asynchronously.
     * @param context
     */
    private void doReportErrorLog(ExecuteContext context) {

        // The lambda captures the context itself, and its fields are read on the pool thread,
        // possibly after this method and the request have already returned.
        CompletableFuture.runAsync(() -> {
            ErrorLogReportDto errorLogReportDto = new ErrorLogReportDto();
            errorLogReportDto.setAppCode("ExecutionEngine");
            errorLogReportDto.setAppName("ExecutionEngine");
            errorLogReportDto.setMessageId(context.getMessageId());
            errorLogReportDto.setPixBackendId(ThreadContext.get("PtxId"));
            errorLogReportDto.setDescription(context.getErrorLog().getErrorDescription());
            errorLogReportDto.setContent(context.getErrorLog().getErrorMessage());
            errorLogReportDto.setExtend(context.getErrorLog().getPossibleCausesAndGuidance());
            errorLogReportDto.setToken(context.getToken());
            errorLogReportDto.setRouterKey(context.getRouterKey());
            reporter.report(errorLogReportDto);
        }, ThreadPoolUtils.getExecutorService());

    }

    /**
     * Generates the meta data and merges it with the UI meta data from ThemeMap.
     *
     * @param dataMappingMgr
     * @param actionId
     * @param tenantId
     * @return
     */
    @Override
    public Object generateMetaHandler(DataMappingManager dataMappingMgr, String actionId, String tenantId) {
        // Takes the META handler for ExecutionParam from the manager; MetaGenerator builds the
        // base metadata from that handler and the action id.
        DataMappingHandler dataMappingHandler = dataMappingMgr.getDatMappingHandler("META", "ExecutionParam");
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        if (dataMappingHandler == null) {
            LOGGER.error("\u6784\u5efa\u6570\u636e\u7684dataMap\u7ed3\u6784\u5931\u8d25");
        }

        MetaGenerator metaGenerator = new MetaGenerator(dataMappingHandler, actionId);

        JSONObject newMeta = metaGenerator.generate();

        // With a blank action id the generated metadata is returned as is, and ThemeMap is not
        // called. Otherwise the UI metadata fetched for the request's locale header is merged into
        // it.
        if (StringUtils.isBlank(actionId)) {
            return newMeta;
        }

        JSONObject uiMeta = themeMapClient.getUIMetaData(actionId, DWServiceContext.getContext().getToken(), tenantId, locale);

        newMeta = metaGenerator.merge(newMeta, uiMeta);

        return newMeta;
    }

    /**
     * Runs the requested action by direct lookup, without the metric-prefix handling of
     * getRootAction. It clears the context's release flag before running, ignores the execute
     * result flag, and returns the context's whole response map instead of one entry.
     */
    @Override
    public Object verify(InputParamModule inputParam) {

        ExecuteContext context = prepare(inputParam);
        context.setRelease(false);

        ActionBase executeAction = Optional.ofNullable(context.getActionParam(inputParam.getActionId()))
                .map(ap -> ContextUtils.getBean(ap.getActionName(), ActionBase.class))
                .orElse(null);
        executeAction.execute(context, context.getActionParam(inputParam.getActionId()));

        return context.getActionResponse();
    }
}
