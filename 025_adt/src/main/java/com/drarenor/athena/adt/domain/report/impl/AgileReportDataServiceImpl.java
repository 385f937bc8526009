/*
 * Front door for agile-data questions: most methods turn the incoming request into an
 * AthenaMessageEvent, using init, assemblyVersionInitEvent or getProductVersionByAppCode from
 * AbsAgileEventProcess, and hand it to AgileDataMessageService in one of three ways.
 * processMessage posts the event to the EventBus and returns only identifiers. The panel and MCP
 * methods call processRes on the request thread and reshape its result. The SSE methods return an
 * emitter while the work runs on a CompletableFuture. The remaining methods copy or read snapshots
 * through DmcService and SnapShotDataService, cache ChatBI summaries in MongoDB by snapshot id,
 * and run ChatBI fluctuation or attribution analysis, with an ADE data pull for fluctuations.
 */
package com.drarenor.athena.adt.domain.report.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataDetailUrlDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AthenaMessageDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqAIBoardDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqPPTReqDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageService;
import com.drarenor.athena.adt.agileReport.service.SnapShotDataService;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dmc.DmcService;
import com.drarenor.athena.adt.domain.dto.AgileDataPanelResDTO;
import com.drarenor.athena.adt.domain.dto.AgileDatFilterDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataMCPDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataPanelResult;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileFilterProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.PullDataDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.mongo.AgileDataSummarizeMsg;
import com.drarenor.athena.adt.domain.dto.schema.SchemaAnalysisAttributionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaFluctuateResDTO;
import com.drarenor.athena.adt.domain.report.AgileReportDataService;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.utils.SseEmitterUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.google.common.eventbus.EventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 敏捷数据问答入口: 提问转为事件后交给 AgileDataMessageService(异步经事件总线, 同步, 或 SSE 流)
 */
@Slf4j
@Service
public class AgileReportDataServiceImpl extends AbsAgileEventProcess implements AgileReportDataService {

    /**
     * 5 * 60 * 1000 = 300000 ms, so every emitter created in sse() times out after five minutes,
     * even if the stream is still running.
     */
    private static final long SSE_TIMEOUT = 5 * 60 * 1000L;

    /**
     * Does the processing for the synchronous, SSE, PPT and AI-board paths; processMessage reaches
     * it only indirectly, through the event bus.
     */
    @Autowired
    private AgileDataMessageService agileDataMessageService;

    @Autowired
    private SnapShotDataService snapShotDataService;

    @Autowired
    private DmcService dmcService;

    @Autowired
    private ADEService adeService;

    @Autowired
    private ChatbiService chatbiService;

    /**
     * Receives the events from processMessage; the registered subscribers handle them, so that
     * method returns identifiers and not the answer.
     */
    @Autowired
    private EventBus eventBus;

    /**
     * Used only for summaries: AgileDataSummarizeMsg documents looked up and inserted by
     * snapshotId.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Defaults to empty when dmc.url is unset, and getDataDetailUrl then returns a bare path
     * starting with /api/dmc/.
     */
    @Value("${dmc.url:}")
    private String dmcUrl;

    /**
     * 把已有快照另存为报告 reportId, 返回报告的快照 id
     */
    @Override
    public String processSDData(String snapDataId, String reportId, AuthoredUser user) {
        // A snapshot that cannot be found ends the method with null, and nothing is saved.
        SnapShotDTO snapShot = dmcService.getAgileData(snapDataId);
        if (Objects.isNull(snapShot)) {
            return null;
        }
        // The save below therefore uses reportId as the snapshot id, so the data ends up stored
        // under the report's id and that id is returned.
        snapShot.setSnapshotId(reportId);
        // The owners passed in come from the snapshot itself, while the saving user id is the
        // caller's.
        snapShotDataService.saveSnapShotData(snapShot, user.getUserId(), snapShotDataService.getUserResponse(snapShot));
        return reportId;
    }

    /**
     * 提问异步处理, 回答经 SEMC 推送; 返回本次提问的流水号
     */
    @Override
    public Map<String, String> processMessage(HttpServletRequest request, AthenaMessageDTO message, AuthoredUser authoredUser) {
        AthenaMessageEvent event = this.init(request, message, authoredUser);
        eventBus.post(event);
        Map<String, String> res = new HashMap<>();
        res.put("generateSerialNo", String.valueOf(event.getGenerateSerialNo()));
        res.put("messageType", event.getMessageType());
        return res;
    }

    /**
     * processSDData stores reports as snapshots under the report id, so a report is read exactly
     * like a snapshot.
     */
    @Override
    public SnapShotDTO getAgileReportInfo(String reportId) {
        return dmcService.getAgileData(reportId);
    }

    @Override
    public void compensateAgileData(SnapShotDTO snapShotDTO) {
        List<com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto> owners = snapShotDataService.getUserResponse(snapShotDTO);
        // The first owner that getUserResponse returns is used as the saving user; with no owners
        // the user id is null and the empty list is still passed.
        snapShotDataService.saveSnapShotData(snapShotDTO, owners.isEmpty() ? null : owners.get(0).getUserId(), owners);
    }

    @Override
    public AgileDataPanelResDTO panelProcessMessage(HttpServletRequest request, AthenaMessageDTO messageDTO, AuthoredUser user) {
        // processRes answers the question on the calling thread, and its fields are then copied
        // one by one into the panel DTO.
        AgileDataProcessResDTO res = agileDataMessageService.processRes(this.init(request, messageDTO, user));
        AgileDataPanelResDTO panel = new AgileDataPanelResDTO();
        panel.setSnapshotId(res.getSnapshotId());
        // The request time is sent as its toString() text; null stays null.
        panel.setRequestTime(res.getRequestTime() == null ? null : res.getRequestTime().toString());
        panel.setMsg(res.getMsg());
        panel.setAlarm(res.isAlarm());
        panel.setRemainingUsage(res.getRemainingUsage());
        panel.setTotalUsage(res.getTotalUsage());
        panel.setDataTipMessage(res.getDataTipMessage());
        // result is true exactly when a non-empty snapshot id came back, so a null or "" id gives
        // false.
        panel.setResult(StringUtils.isNotEmpty(res.getSnapshotId()));
        return panel;
    }

    @Override
    public AgileDataPanelResult panelFlagShipProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser user) {
        // Same synchronous path as panelProcessMessage, but the event comes from
        // assemblyVersionInitEvent and the whole panel map is returned instead of individual
        // fields.
        AgileDataProcessResDTO res = agileDataMessageService.processRes(this.assemblyVersionInitEvent(request, aniaAssistantChatReqDTO, user));
        AgileDataPanelResult result = new AgileDataPanelResult();
        result.setSnapshotId(res.getSnapshotId());
        result.setMsg(res.getMsg());
        result.setAlarm(res.isAlarm());
        result.setPanel(res.getPanelMap());
        return result;
    }

    @Override
    public AgileDataMCPDTO mcpProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser user) {
        // Processing is identical to panelFlagShipProcessMessage; only the shape differs: the
        // panel map goes into data and there is no alarm flag.
        AgileDataProcessResDTO res = agileDataMessageService.processRes(this.assemblyVersionInitEvent(request, aniaAssistantChatReqDTO, user));
        AgileDataMCPDTO mcp = new AgileDataMCPDTO();
        mcp.setSnapshotId(res.getSnapshotId());
        mcp.setMsg(res.getMsg());
        mcp.setData(res.getPanelMap());
        return mcp;
    }

    @Override
    public SseEmitter sseProcessMessage(HttpServletRequest httpRequest, AthenaMessageDTO athenaMessageDTO, AuthoredUser authoredUser) {
        // The event is built with init from the older message DTO; the V2 and sseAgileData
        // variants use assemblyVersionInitEvent instead.
        return sse(this.init(httpRequest, athenaMessageDTO, authoredUser));
    }

    /**
     * 快照的明细地址(DMC 预览); 调用方传入 (用户, 快照 id, 语系)
     */
    @Override
    public AgileDataDetailUrlDTO getDataDetailUrl(AuthoredUser loginUser, String snapshotId, String locale) {
        AgileDataDetailUrlDTO dto = new AgileDataDetailUrlDTO();
        dto.setSnapshotId(snapshotId);
        // The DMC id is looked up by snapshot id within the caller's tenant; the second argument
        // is always passed as null here.
        String dmcId = snapShotDataService.getDmcId(snapshotId, null, loginUser.getTenantId());
        // Without a DMC id the url stays null; otherwise it is dmcUrl +
        // "/api/dmc/v2/file/Athena/preview/" + dmcId, e.g. an id of abc ends in /preview/abc.
        dto.setUrl(dmcId == null ? null : dmcUrl + "/api/dmc/v2/file/Athena/preview/" + dmcId);
        return dto;
    }

    @Override
    public SseEmitter sseProcessMessageV2(HttpServletRequest request, AniaAssistantChatReqDTO message, AuthoredUser authoredUser) {
        return sse(this.assemblyVersionInitEvent(request, message, authoredUser));
    }

    @Override
    public SseEmitter sseAgileData(HttpServletRequest request, AniaAssistantChatReqDTO message, AuthoredUser authoredUser) {
        // Builds the same event and runs the same stream as sseProcessMessageV2; only the entry
        // point differs.
        return sse(this.assemblyVersionInitEvent(request, message, authoredUser));
    }

    /**
     * 快照总结: 已有总结时直接返回, 否则由 ChatBI 分析快照数据并记下
     */
    @Override
    public AgileDataSummarizeResDTO getAgileDataSummarize(AgileDataSummarizeReqDTO message, AuthoredUser authoredUser) {
        AgileDataSummarizeResDTO res = new AgileDataSummarizeResDTO();
        // A summary already stored for this snapshot is returned without calling ChatBI;
        // summarizeData is left unset on that path.
        Query query = Query.query(Criteria.where("snapshotId").is(message.getSnapshotId()));
        AgileDataSummarizeMsg stored = mongoTemplate.findOne(query, AgileDataSummarizeMsg.class);
        if (stored != null) {
            res.setSummarizeMsg(stored.getSummarizeMsg());
            res.setData(true);
            return res;
        }
        // The snapshot is read within the caller's tenant and user; if none is found, data=false
        // is returned and ChatBI is not called.
        SnapShotDTO snapShot = snapShotDataService.getSnapShotData(message.getSnapshotId(), authoredUser.getTenantId(), authoredUser.getUserId());
        if (snapShot == null) {
            res.setData(false);
            return res;
        }
        Map<String, Object> req = new HashMap<>();
        req.put("snapshotId", message.getSnapshotId());
        req.put("lang", message.getLang());
        // Only the pullData of the snapshot context is sent to ChatBI; a null context sends null.
        req.put("pullData", snapShot.getContext() == null ? null : snapShot.getContext().getPullData());
        Map<String, Object> analysis = chatbiService.getResultAnalysis(req, authoredUser);
        // Reads data.summarizeMsg from the response; MapUtils returns null for a null map or an
        // absent key, so a gap at either level gives null.
        String summarize = MapUtils.getString(MapUtils.getMap(analysis, "data"), "summarizeMsg");
        res.setSummarizeData(JSON.toJSONString(req.get("pullData")));
        res.setSummarizeMsg(summarize);
        // data reports whether a summary was produced, and only then is it inserted, so a call
        // that yields no summary is asked again next time.
        res.setData(summarize != null);
        if (summarize != null) {
            mongoTemplate.insert(AgileDataSummarizeMsg.builder().snapshotId(message.getSnapshotId()).summarizeMsg(summarize).build());
        }
        return res;
    }

    @Override
    public Map<String, Object> getAppVersion(AuthoredUser authoredUser, String appCode) {
        AthenaMessageEvent event = new AthenaMessageEvent();
        event.setUser(authoredUser);
        // The bare event carries only the user; getProductVersionByAppCode fills both version
        // fields on it, and they are read back below.
        this.getProductVersionByAppCode(appCode, event);
        Map<String, Object> res = new HashMap<>();
        res.put("appCode", appCode);
        res.put("productVersion", event.getProductVersion());
        res.put("sseProductVersion", event.getSseProductVersion());
        return res;
    }

    /**
     * 对消息中的快照(extData.snapshotId)按条件筛选
     */
    @Override
    public AgileFilterProcessResDTO filterProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO messageDTO, AuthoredUser user) {
        // The snapshot to filter comes from message.extData.snapshotId; a null message or an
        // absent key passes null on to filterAgileData.
        String snapshotId = messageDTO.getMessage() == null ? null : MapUtils.getString(messageDTO.getMessage().getExtData(), "snapshotId");
        AgileDatFilterDTO filter = snapShotDataService.filterAgileData(request, messageDTO, user, snapshotId);
        AgileFilterProcessResDTO res = new AgileFilterProcessResDTO();
        res.setOrgSnapshotId(filter.getOrgSnapshotId());
        res.setSnapshotId(filter.getSnapshotId());
        res.setTransIds(filter.getTransIds());
        res.setShowType(filter.getShowType());
        res.setMsg(filter.getMessage());
        return res;
    }

    /**
     * 数据波动: ChatBI 给出解题步骤, 再按步骤向 ADE 取数
     */
    @Override
    public AnalysisFluctuateResDTO analysisFluctuateProcess(HttpServletRequest request, AnalysisFluctuateReqDTO reqDTO, AuthoredUser user) {
        AthenaMessageEvent event = analysisEvent(request, user, reqDTO.getQuestion(), reqDTO.getAppCode());
        SchemaFluctuateResDTO schema = chatbiService.getFluctuateAnalysis(event, reqDTO);
        // With no schema or no data, an empty result is returned with msg set: a fixed text when
        // the schema is null, otherwise ChatBI's own msg.
        AnalysisFluctuateResDTO res = schema == null || schema.getData() == null ? new AnalysisFluctuateResDTO() : schema.getData();
        if (schema == null || schema.getData() == null) {
            res.setMsg(schema == null ? "fluctuate analysis failed" : schema.getMsg());
            return res;
        }
        // ADE is queried only when ChatBI returned solution steps; otherwise ChatBI's data is
        // returned unchanged.
        if (CollectionUtils.isNotEmpty(res.getSolutionStep())) {
            Map<String, Object> req = new HashMap<>();
            req.put("method", "dataset");
            req.put("question", reqDTO.getQuestion());
            // Dataset ids chosen by ChatBI win; the request's own datasetIds are used only when
            // ChatBI returned none.
            req.put("datasetIds", res.getDatasetIds() == null ? reqDTO.getDatasetIds() : res.getDatasetIds());
            req.put("solutionStep", res.getSolutionStep());
            req.put("tenantId", user.getTenantId());
            req.put("requestor", user.getUserId());
            // Takes data.pullData from ADE's reply; if either level is absent, pullData on the
            // result stays unset.
            Map<String, Object> data = MapUtils.getMap(adeService.reqMetricSnapShotData(req, event), "data");
            Object pullData = MapUtils.getObject(data, "pullData");
            if (pullData != null) {
                // A JSON round-trip turns the untyped maps and lists into typed PullDataDTO
                // objects.
                res.setPullData(JSON.parseArray(JSON.toJSONString(pullData), PullDataDTO.class));
            }
        }
        return res;
    }

    @Override
    public AnalysisAttributionResDTO analysisAttributionProcess(HttpServletRequest request, AnalysisAttributionReqDTO reqDTO, AuthoredUser user) {
        AthenaMessageEvent event = analysisEvent(request, user, reqDTO.getQuestion(), reqDTO.getAppCode());
        SchemaAnalysisAttributionResDTO schema = chatbiService.getAttributionAnalysis(event, reqDTO);
        // On failure the step list is set to an empty list, so the caller gets [] rather than null
        // alongside the msg.
        if (schema == null || schema.getData() == null) {
            AnalysisAttributionResDTO res = new AnalysisAttributionResDTO();
            res.setMsg(schema == null ? "attribution analysis failed" : schema.getMsg());
            res.setGroupedSolutionSteps(new ArrayList<>());
            return res;
        }
        return schema.getData();
    }

    @Override
    public void chatPPts(HttpServletRequest request, ChatReqPPTReqDTO reqDTO, AuthoredUser user) {
        AthenaMessageEvent event = chatEvent(request, user, reqDTO.getQuestion(), reqDTO.getAppCode(), reqDTO.getMsgExt());
        // chatEvent guarantees a non-null msgExt, so the message and question ids can be added
        // directly.
        event.getMsgExt().put("pptMessageId", reqDTO.getMessageId());
        event.getMsgExt().put("pptQuestionId", reqDTO.getQuestionId());
        // runAsync without an executor uses the common ForkJoin pool; the future is not kept, so
        // the request returns before processing finishes.
        CompletableFuture.runAsync(() -> agileDataMessageService.processPPT(event));
    }

    @Override
    public void chatAIBoard(HttpServletRequest request, ChatReqAIBoardDTO reqDTO, AuthoredUser user) {
        AthenaMessageEvent event = chatEvent(request, user, reqDTO.getQuestion(), reqDTO.getAppCode(), reqDTO.getMsgExt());
        event.getMsgExt().put("aiBoardMessageId", reqDTO.getMessageId());
        event.getMsgExt().put("aiBoardQuestionId", reqDTO.getQuestionId());
        // Same pattern as chatPPts, with the ids stored under the aiBoard keys.
        CompletableFuture.runAsync(() -> agileDataMessageService.processAIBoard(event));
    }

    /**
     * Wraps the question as msgBody.text and gives the DTO a new HashMap copied from msgExt, not
     * the caller's map, before init builds the event.
     */
    private AthenaMessageEvent chatEvent(HttpServletRequest request, AuthoredUser user, String question, String appCode, Map<String, Object> msgExt) {
        AthenaMessageDTO messageDTO = new AthenaMessageDTO();
        Map<String, Object> msgBody = new HashMap<>();
        msgBody.put("text", question);
        messageDTO.setMsgBody(msgBody);
        messageDTO.setMsgExt(msgExt == null ? new HashMap<>() : new HashMap<>(msgExt));
        messageDTO.setAppCode(appCode);
        AthenaMessageEvent event = this.init(request, messageDTO, user);
        // Makes sure the event has a msgExt map that chatPPts and chatAIBoard can add to without a
        // null check.
        if (event.getMsgExt() == null) {
            event.setMsgExt(new HashMap<>());
        }
        return event;
    }

    /**
     * A lightweight event that does not go through init: only user, question, app code, the locale
     * header and a fresh snowflake serial number and ask time.
     */
    private AthenaMessageEvent analysisEvent(HttpServletRequest request, AuthoredUser user, String question, String appCode) {
        AthenaMessageEvent event = new AthenaMessageEvent();
        event.setUser(user);
        event.setQuestion(question);
        event.setAppCode(appCode);
        event.setLang(request.getHeader("locale"));
        event.setGenerateSerialNo(SnowflakeIdWorker.getInstance().newId());
        event.setAskTime(LocalDateTime.now());
        return event;
    }

    /**
     * SSE 问答: 先回 chat.created, 语义流与取数在后台进行, 失败时以 chat.failed 结束
     */
    private SseEmitter sse(AthenaMessageEvent event) {
        // One emitter per question, with the five-minute SSE_TIMEOUT.
        SseEmitter emitter = new SseEmitter(SSE_TIMEOUT);
        event.setSseEmitter(emitter);
        event.setSseMessage(true);
        // baseEvent carries the same emitter and an empty list of stream data into sseProcess.
        SSEBaseEvent baseEvent = new SSEBaseEvent();
        baseEvent.setAniaEmitter(emitter);
        baseEvent.setScrumEventDatas(new ArrayList<>());
        // Sent before the emitter is returned; SseEmitter holds sends made before the response
        // starts and flushes them once it does.
        SseEmitterUtils.send(emitter, new EventData(SseAniaEventEnum.CHAT_CREATED.getEvent(), new EventData.EventMessage()));
        // The work runs on the common pool so the emitter can be returned at once and the response
        // can start streaming.
        CompletableFuture.runAsync(() -> {
            try {
                agileDataMessageService.sseProcess(event, baseEvent);
            } catch (Exception e) {
                // On an exception the client gets the error completion and answer-done(false)
                // events, and only then is complete() called, because nothing can be sent after
                // complete().
                log.error("sse process of message {} failed: {}", event.getGenerateSerialNo(), e.getMessage(), e);
                SseEmitterUtils.sendChatErrorComplete(emitter);
                SseEmitterUtils.sendAnswerDone(emitter, false);
                emitter.complete();
            }
        });
        return emitter;
    }
}
