/*
 * Answers a metric question in two phases. processBefore builds a snapshot request from the
 * recognised metric and runs the essential-factor step and the snapshot fetch in parallel.
 * processAfter then turns the returned data into debug text, analysis, saved questions, cost
 * records and a final message to the chat service. The two parallel tasks share an AtomicBoolean
 * and a one-count latch, and a null result from processBefore means the failure was already
 * reported. Errors in either phase end as a localized error prompt plus an abnormal record.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.AgileDataType;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.AgileDataCostDetailService;
import com.drarenor.athena.adt.agileReport.service.AgileDataProcessService;
import com.drarenor.athena.adt.agileReport.service.AgileReportService;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.AdeMetricReqDTO;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaMetricDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.adt.util.agileData.AgileDataAnalysisUtils;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 度量问题实现类
 */
@Service
@AgileDataType(AgileDataEnum.METRIC)
public class AgileDataProcessMetricServiceImpl extends AbsAgileDataProcess implements AgileDataProcessService {
    private static final Logger log = LoggerFactory.getLogger(AgileDataProcessMetricServiceImpl.class);
    @Resource
    private ADEService adeService;
    @Autowired
    private SemcService semcService;
    @Autowired
    private MessageUtil messageUtil;
    @Autowired
    private AgileDataCalculateCostService agileDataCalculateCostService;
    @Autowired
    private EchoService echoService;
    @Autowired
    private AgileReportService agileReportService;
    @Autowired
    private AgileDataCostDetailService agileDataCostDetailService;

    @Override
    public void process(AthenaMessageEvent event, QuerySchemaResDTO responseData) {
        try {

            //处理请求
            Map<String, Object> req = processBefore(event, responseData);
            //处理返回参数
            processAfter(event, req, responseData);
        } catch (Exception e) {
            // Any exception from either phase lands here, including an ExecutionException from a
            // failed async task. The user gets the localized ADE error prompt, the event is saved
            // as abnormal with code 0, and the calling thread's interrupt flag is set.
            Map<String, Object> msgBody = new HashMap<>();
            log.error("ade message sendMessageToAde error: {}", e.getMessage());
            String tipMessage = messageUtil.getMessageByLangNameWithFormat("message.adt.ade.error", event.getLang());
            msgBody.put("prompt", tipMessage);
            saveAbnormal(event, tipMessage, 0);
            semcService.sendMessageToGpt(event, msgBody);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Returns the snapshot response only when it holds a non-null data map, otherwise null;
     * processAfter treats null as a failure that has already been reported.
     */
    public Map<String, Object> processBefore(AthenaMessageEvent event, QuerySchemaResDTO responseData) throws ExecutionException, InterruptedException {
        // 取数状态
        AtomicBoolean state = new AtomicBoolean(false);
        // The latch and state flag are handed only to the essential-factor task. The snapshot task
        // sets state to true as soon as its fetch returns, then blocks on the latch, so its
        // success or failure handling waits for that task unless 60 seconds pass first.
        CountDownLatch returnResultLatch = new CountDownLatch(1);

        // 先获取请求
        Map<String, Object> req = adeRequest(event, responseData);

        // With SSE, a function_call event announcing the essential-factor step is sent on the
        // calling thread before either task starts.
        if (event.isSseMessage()){
            log.info("send 要素识别会话开始");
            Map<String, Object> messageObj = new HashMap<>();
            String messageTitle = this.messageUtil.getMessageByLangNameWithFormat("message.sse.essentialFactor", event.getLang());
            messageObj.put("name",  messageTitle);
            messageObj.put("arguments ",  new HashMap<String, Object>());
            EventData.EventMessage eventMessage = EventData.EventMessage.builderNewEventMessage("function_call",
                    messageObj, event);
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), eventMessage);
        }
        // Both tasks use supplyAsync without an executor, so they run on the common ForkJoin pool
        // and read the same req map concurrently.
        CompletableFuture<Boolean> getEssentialFactor = CompletableFuture.supplyAsync(() -> {
            //处理要素识别
            getEssentialFactorAndSendSseMessage(event, req, state, returnResultLatch);
            return true;
        });
        // 发送请求
        CompletableFuture<Map<String, Object>> adeResult = CompletableFuture.supplyAsync(() -> {
            // 发送请求
            Map<String, Object> res = adeService.reqMetricSnapShotData(req, event);
            state.set(true);

            try {
                // A timeout is only logged, and an interrupt only sets the flag; in both cases the
                // response is then handled exactly as after a normal wait.
                boolean awaitResult = returnResultLatch.await(60, TimeUnit.SECONDS);
                if (awaitResult) {
                    log.info("Condition is satisfied");
                } else {
                    log.info("Condition is not satisfied");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // Success needs both a response and a data map inside it. For example, a response
            // holding only msg and no data takes the failure path.
            if (res != null && MapUtils.getMap(res, "data") != null) {

                return res;
            }

            // 没有数据的情况下 发送失败的工具响应
            if (event.isSseMessage()) {
                EventData.EventMessage failToolResponse = EventData.EventMessage.builderMessageClose("tool_response",
                        event.getSseCallId(), "fail");
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), failToolResponse);
            }
            // 没数据发送提示信息
            String errorMsg = MapUtils.getString(res, "msg");
            Map<String, Object> sendMap = Maps.newHashMap();
            sendMap.put("prompt", errorMsg);
            String tipMessage = this.messageUtil.getMessageByLangNameWithFormat("message.adt.ade.error", event.getLang());
            saveAbnormal(event, tipMessage, 0);
            this.semcService.sendMessageToGpt(event, sendMap);

            return null;
        });
        // The essential-factor task is joined first, so its exception surfaces as an
        // ExecutionException before the snapshot result is read. A failure of either task reaches
        // the catch in process.
        getEssentialFactor.get();
        log.info("send 取数结束");
        Map<String, Object> result = adeResult.get();
        // The success tool_response is sent only from the calling thread and only for a non-null
        // result, while the failure path sends fail, so each SSE call gets at most one of the two.
        if (event.isSseMessage() && result != null) {
            EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageClose("tool_response",
                    event.getSseCallId(), "success");
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), toolResponse);
        }
        return result;
    }

    /**
     * 取数请求: 按识别出的指标组装
     */
    protected Map<String, Object> adeRequest(AthenaMessageEvent event, QuerySchemaResDTO responseData) {
        // The same request DTO is rebuilt in processAfter for the analysis-parameter translation.
        return CommonUtil.convertObjectToMap(AdeMetricReqDTO.BuildMetricAdeReq(event, responseData.getData().getMetric()));
    }

    public void processAfter(AthenaMessageEvent event,  Map<String, Object> response, QuerySchemaResDTO responseData){
        QuerySchemaMetricDTO metric = responseData.getData().getMetric();
        // This translation runs before the null check, so it happens even when the fetch failed.
        AgileDataAnalysisUtils.transAnalysisParams(responseData, AdeMetricReqDTO.BuildMetricAdeReq(event, metric), event);
        if (Objects.isNull(response)) {
            return;
        }
        // Question fields and serial number are read once here and passed to saveQuestionData at
        // the end.
        String question = event.getQuestion(), combinationQuestion = event.getCombinationQuestion();
        Long generateSerialNo = event.getGenerateSerialNo();
        try {
            Map<String, Object> sendMap = Maps.newHashMap();
            Map<String, Object> data = MapUtils.getMap(response, "data");
            // The Pair from isDataProcessAction decides, from the data map, whether an
            // interception record is submitted to echo, with its right value passed to the record
            // builder.
            Pair<Boolean, Integer> interception = this.isDataProcessAction(data);
            if (interception.getLeft()) {
                echoService.echoMongodbSubmit(EchoSubmitReq.builderInterception(event, messageUtil, interception.getRight()), event.getUser().getToken(), event.getUser().getTenantId());
            }
            String snapshotId = MapUtils.getString(data, "snapshotId");
            sendMap.put("snapshotId", snapshotId);

            // executeDebugInfo may set questionUnderstand on the event before the later steps run
            // with it.
            executeDebugInfo(event, response, responseData);
            //执行步骤分析
            executeStepAnalysis(event, response);
            setDataSummary(data, event);
            setDataScreening(event, response);
            // getTransShowInfo receives sendMap, the same map that already holds snapshotId and is
            // later sent to the chat service.
            AgileDataAnalysisUtils.getTransShowInfo(data, sendMap, null);
            //执行agileData
            agileReportService.executeAgileDataByTokenSize(event.getUser(), event, data);
            //保存问题
            saveQuestionData(MapUtils.getMap(response, "data"), event, question, combinationQuestion, generateSerialNo);
            //保存建议问题
            saveBuiltClassifications(event, response);
            //保存数据成本计算使用的信息
            if (StringUtils.isNotEmpty(snapshotId))
                agileDataCostDetailService.saveAgileDataCostDetail(data, event.getUser(), event.getPtxId(), event.getAppCode(), event.getAppName(), event.getSourceName());

            //组合计费算法
            boolean isCheck = agileDataCalculateCostService.combinedBillingCalculation(event, data, sendMap);
            // The billing check can stop the final reply: when it returns false, nothing is sent
            // to the chat service from this method.
            if (!isCheck)
                return;

            this.semcService.sendMessageToGpt(event, sendMap);


        } catch (Exception e) {
            // Unlike process, the prompt here is the raw exception message; the localized text is
            // only stored as the abnormal record.
            Map<String, Object> sendMap = Maps.newHashMap();
            sendMap.put("prompt", e.getMessage());
            String tipMessage = this.messageUtil.getMessageByLangNameWithFormat("message.adt.ade.error", event.getLang());
            semcService.sendMessageToGpt(event, sendMap);
            saveAbnormal(event, tipMessage, 0);
        }
    }

    /**
     * 解析出来debug信息
     */
    public void executeDebugInfo(AthenaMessageEvent event, Map<String, Object> response, QuerySchemaResDTO responseData) {
        // debugList is declared outside the try so the catch can log whatever was collected before
        // a failure.
        List<Map<String, Object>> debugList = Lists.newArrayList();
        try {
            // Only debug requests whose method is exactly "metric" produce debug text. A missing
            // context map throws here and ends in the logged ADT_901_0123 trouble record instead
            // of breaking the reply.
            if (event.isDebug() && StringUtils.equals("metric", event.getMethod())) {
                Map<String, Object> contextMap = MapUtils.getMap(MapUtils.getMap(response, "data"), "context");
                StringBuilder sqlBuilder = new StringBuilder();
                Object debugObj = contextMap.get("debug");
                // The debug entry may be a list of maps or a single map; both become a list.
                if (debugObj instanceof List) {
                    debugList.addAll((Collection<? extends Map<String, Object>>) debugObj);
                } else {
                    debugList.add((Map) debugObj);
                }
                if (CollectionUtils.isNotEmpty(debugList)) {
                    // Each entry appends a localized label, its applicationCode, a newline, a
                    // second label and its sql. Nothing follows the sql, so for apps A and B the
                    // text reads label+A, newline, label+sqlA, then label+B directly after.
                    debugList.stream().forEach(debugMap -> {
                        sqlBuilder.append(this.messageUtil.getMessageByLangName("message.adt.metricDebug.message", event.getLang()));
                        sqlBuilder.append(MapUtils.getString(debugMap, "applicationCode"));
                        sqlBuilder.append("\n");
                        sqlBuilder.append(this.messageUtil.getMessageByLangName("message.adt.metricDebug.sql.message", event.getLang()));
                        sqlBuilder.append(MapUtils.getString(debugMap, "sql"));
                    });
                }
                if (StringUtils.isNotEmpty(sqlBuilder.toString())) {
                    event.setQuestionUnderstand(sqlBuilder.toString());
                }
                // Only the first debug entry is sent for the metric check.
                if (CollectionUtils.isNotEmpty(debugList))
                    sendMetricCheckMessage(debugList.get(0), event, responseData);
            }
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt", "debugInfo", TroubleToolCodeEnum.ADT_901_0123.getErrCode(), JsonUtils.objectToString(debugList), TroubleToolCodeEnum.ADT_901_0123.getErrMsg(), TroubleToolCodeEnum.ADT_901_0123.getSuggestion());
        }

    }

    /**
     * 发送度量校验信息到了echo
     */
    public void sendMetricCheckMessage(Map<String, Object> contextMap, AthenaMessageEvent event, QuerySchemaResDTO responseData) {
        // The debug map taken from the response is enriched in place, so the response data carries
        // these keys afterwards too.
        contextMap.put("messageId", event.getGenerateSerialNo());
        contextMap.put("appCode", event.getAppCode());
        // metricId comes from the first metric in the event's list and is left out when that list
        // is empty.
        if (CollectionUtils.isNotEmpty(event.getMetricList())) {
            contextMap.put("metricId", event.getMetricList().get(0).get("metricId"));
        }
        contextMap.put("userLang", event.getLang());
        contextMap.put("debugInfo", responseData.getData().getMetric().getDebug());
        // appName is read from the first application of the recognised metric. An empty
        // application list throws, which executeDebugInfo catches and logs.
        contextMap.put("appName", responseData.getData().getMetric().getApplicationList().get(0).get("appName"));
        String token = event.getUser().getToken();
        String tenantId = event.getUser().getTenantId();
        echoService.sendMetricDebugMessage(contextMap, token, tenantId);
    }
}
