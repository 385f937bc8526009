/*
 * A Spring REST controller under /api/ai/agileData takes report snapshots, chat, panel, filter,
 * analysis and slide or board requests, and passes each one to one of three injected services.
 * Each POST handler first rejects a null body with Objects.requireNonNull, then forwards the body,
 * sometimes the servlet request, and the user. The user comes from the optional
 * "digi-middleware-auth-user-data" request attribute, so it may be null. Most results are wrapped
 * by ResponseEntityWrapper.wrapperOk, while the three event-stream routes return the service's
 * SseEmitter directly. The controller holds no state of its own beyond the injected services, and
 * no endpoint depends on another being called first.
 */
package com.drarenor.athena.adt.agileReport.controller.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSendNanaReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSpecialUploadReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AthenaMessageDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqAIBoardDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqPPTReqDTO;
import com.drarenor.athena.adt.agileReport.service.SnapShotCommonService;
import com.drarenor.athena.adt.agileReport.service.impl.process.schema.SchemaDataProcessSpecialLiteServiceImpl;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.report.AgileReportDataService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Every mapping below is relative to this prefix, and routes written without a leading slash, such
 * as dataPanel/processMessage and sse/chat, still resolve under it.
 */
@RestController
@RequestMapping("/api/ai/agileData")
public class AgileReportDataProcessController {

    /**
     * Handles only the /report/process snapshot route.
     */
    @Autowired
    private SnapShotCommonService snapShotCommonService;

    /**
     * The main delegate, used by every route except /report/process and the two /lite routes.
     */
    @Autowired
    private AgileReportDataService agileReportDataService;

    /**
     * Injected as the concrete implementation class rather than through an interface, and used
     * only by the two /lite routes.
     */
    @Autowired
    private SchemaDataProcessSpecialLiteServiceImpl schemaDataProcessSpecialLiteService;

    /**
     * Because required is false, a request without the auth attribute still reaches the handler,
     * and the user argument is then null.
     */
    @PostMapping("/report/process")
    public ResponseEntity<?> getSnapShot(@RequestBody SnapShotDTO snapShotDTO,
                                         @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // A null body throws NullPointerException with this message before any serialisation or
        // service call takes place.
        Objects.requireNonNull(snapShotDTO, "传入的snapShotDTO为空！");
        // The DTO is serialised to JSON here, so the service receives both the raw JSON text and
        // the typed object for the same snapshot.
        String snapDataJsonString = JsonUtils.objectToString(snapShotDTO);
        snapShotCommonService.processAndSaveSnapShotData(snapDataJsonString, snapShotDTO, user);
        // The reply is a fixed acknowledgement text; nothing the service produces is returned to
        // the caller.
        return ResponseEntityWrapper.wrapperOk("接收成功");
    }

    @PostMapping("/snapData/processMessage")
    public ResponseEntity<?> getResultResponse(HttpServletRequest request,
                                               @RequestBody AthenaMessageDTO athenaMessageDTO,
                                               @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(athenaMessageDTO, "传入的athenaMessageDTO为空！");
        // Whatever processMessage returns becomes the payload of the ok wrapper, and the
        // HttpServletRequest is passed along so the service can read request data itself.
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.processMessage(request, athenaMessageDTO, user));
    }

    /**
     * This unversioned route takes an AthenaMessageDTO and calls the service's
     * panelProcessMessage, whereas the /v2 route below takes an AniaAssistantChatReqDTO and calls
     * panelFlagShipProcessMessage.
     */
    @PostMapping("dataPanel/processMessage")
    public ResponseEntity<?> panelFlagShipProcessMessage(HttpServletRequest request,
                                                   @RequestBody AthenaMessageDTO req,
                                                   @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "传入的agileDataPanelReqDTO为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.panelProcessMessage(request, req, user));
    }

    @PostMapping("/v2/dataPanel/processMessage")
    public ResponseEntity<?> panelProcessMessage(HttpServletRequest request,
                                                 @RequestBody AniaAssistantChatReqDTO req,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "传入的2.0看板请求入参为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.panelFlagShipProcessMessage(request, req, user));
    }

    /**
     * It shares the AniaAssistantChatReqDTO body type with the /v2 panel, chat, sse/chat and
     * filter routes, but delegates to mcpProcessMessage.
     */
    @PostMapping("/mcp/processMessage")
    public ResponseEntity<?> mcpProcessMessage(HttpServletRequest request,
                                               @RequestBody AniaAssistantChatReqDTO req,
                                               @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "传入的mcp消息处理请求入参为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.mcpProcessMessage(request, req, user));
    }

    /**
     * Neither /lite route receives the HttpServletRequest; each gets only the body and the user.
     */
    @PostMapping("/lite/processMessage")
    public ResponseEntity<?> liteProcessMessage(@RequestBody AgileDataSpecialUploadReqDTO req,
                                               @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "传入的AgileDataSpecialUploadReqDTO为空！");
        return ResponseEntityWrapper.wrapperOk(schemaDataProcessSpecialLiteService.liteUploadProcessMessage(req, user));
    }

    @PostMapping("/lite/sendNanaMessage")
    public ResponseEntity<?> sendNanaMessage(@RequestBody AgileDataSendNanaReqDTO req,
                                                @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "传入的AgileDataSendNanaReqDTO为空！");
        // The call's outcome is not returned, so a successful response carries an empty ok
        // wrapper; any exception thrown by the service propagates out of the handler instead.
        schemaDataProcessSpecialLiteService.sendNanaMessage(req, user);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Declared to produce text/event-stream and to return the SseEmitter unwrapped, so Spring
     * keeps the response open and events reach the client as the service sends them, until the
     * emitter completes or times out.
     */
    @PostMapping(value = "/sse/snapData/processMessage", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter sseProcessMessage(HttpServletRequest request, @RequestBody AthenaMessageDTO athenaMessageDTO,
                                        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(athenaMessageDTO, "传入的athenaMessageDTO为空！");
        return agileReportDataService.sseProcessMessage(request, athenaMessageDTO, user);
    }

    /**
     * Same streaming contract as the previous route, but it takes the AniaAssistantChatReqDTO body
     * and delegates to sseProcessMessageV2.
     */
    @PostMapping(value = "/assistant/chat", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter sseProcessMessageV2(HttpServletRequest request, @RequestBody AniaAssistantChatReqDTO aniaAssistantChatReqDTO,
                                        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(aniaAssistantChatReqDTO, "传入的aniaAssistantChatReqDTO为空！");
        return agileReportDataService.sseProcessMessageV2(request, aniaAssistantChatReqDTO, user);
    }

    /**
     * A third streaming route with the same body type as /assistant/chat, delegating to
     * sseAgileData.
     */
    @PostMapping(value = "sse/chat", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter sseAgileData(HttpServletRequest request, @RequestBody AniaAssistantChatReqDTO aniaAssistantChatReqDTO,
                                        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(aniaAssistantChatReqDTO, "传入的aniaAssistantChatReqDTO为空！");
        return agileReportDataService.sseAgileData(request, aniaAssistantChatReqDTO, user);
    }

    /**
     * A GET route with no body check; snapshotId comes from the path, and the method name aside,
     * it returns whatever getDataDetailUrl builds for that snapshot.
     */
    @GetMapping("/queryDetail/{snapshotId}")
    public ResponseEntity<?> getExceptionInfoByMessageId(HttpServletRequest request, @PathVariable("snapshotId") String snapshotId,
                                                         @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // getHeader returns null when the client sends no locale header, and that null is passed
        // on to the service unchanged.
        String locale = request.getHeader("locale");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.getDataDetailUrl(user, snapshotId, locale));
    }

    @PostMapping("/snapData/getAgileDataSummarize")
    public ResponseEntity<?> getAgileDataSummarize(@RequestBody AgileDataSummarizeReqDTO agileDataSummarizeReqDTO,
                                                   @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Only null is rejected here; any field-level validation of the summarize request is left
        // to the service.
        Objects.requireNonNull(agileDataSummarizeReqDTO, "agileDataSummarizeReqDTO！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.getAgileDataSummarize(agileDataSummarizeReqDTO, user));
    }

    @GetMapping("/getAppVersion/{appCode}")
    public ResponseEntity<?> getAppVersion(@PathVariable("appCode") String appCode,
                                           @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Passes the user first and the appCode second, which is the reverse of most service calls
        // in this class.
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.getAppVersion(user, appCode));
    }

    @CrossOrigin
    @PostMapping("/v2/filter/processMessage")
    public ResponseEntity<?> filterProcessMessage(HttpServletRequest request,
                                                 @RequestBody AniaAssistantChatReqDTO req,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "二次取数入参为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.filterProcessMessage(request, req, user));
    }

    /**
     * It follows the same pattern as the filter route but takes an AnalysisFluctuateReqDTO and
     * delegates to analysisFluctuateProcess.
     */
    @CrossOrigin
    @PostMapping("/v2/analysis/fluctuate")
    public ResponseEntity<?> analysisFluctuateProcess(HttpServletRequest request,
                                                 @RequestBody AnalysisFluctuateReqDTO req,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "二次取数入参为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.analysisFluctuateProcess(request, req, user));
    }

    /**
     * Attribution analysis follows the same cross-origin, null-check and wrap pattern, delegating
     * to analysisAttributionProcess.
     */
    @CrossOrigin
    @PostMapping("/v2/analysis/attribution")
    public ResponseEntity<?> analysisAttributionProcess(HttpServletRequest request,
                                                 @RequestBody AnalysisAttributionReqDTO req,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "二次取数入参为空！");
        return ResponseEntityWrapper.wrapperOk(agileReportDataService.analysisAttributionProcess(request, req, user));
    }

    @CrossOrigin
    @PostMapping("/v2/chat/ppt")
    public ResponseEntity<?> chatPPts(HttpServletRequest request,
                                                 @RequestBody ChatReqPPTReqDTO req,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "ppt 问句解析 入参为空！");
        // chatPPts returns nothing the controller uses, so the caller gets only an empty ok
        // response once this call finishes.
        agileReportDataService.chatPPts(request, req, user);
        return ResponseEntityWrapper.wrapperOk();
    }

    @CrossOrigin
    @PostMapping("/v2/chat/aiBoard")
    public ResponseEntity<?> chatAiBoard(HttpServletRequest request,
                                     @RequestBody ChatReqAIBoardDTO req,
                                     @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Objects.requireNonNull(req, "对话看板 问句解析 入参为空！");
        // As with the slide route, the service call's result is not used, and the handler replies
        // with an empty ok wrapper.
        agileReportDataService.chatAIBoard(request, req, user);
        return ResponseEntityWrapper.wrapperOk();
    }

}
