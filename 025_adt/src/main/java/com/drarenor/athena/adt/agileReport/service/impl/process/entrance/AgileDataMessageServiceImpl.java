/*
 * Takes an incoming question event through a permission check, semantic schema recognition, a
 * billing check and then a route-specific handler for metric, dataflow or dataset results.
 * process, sseProcess and processRes share the same opening steps: resolve the schema type from
 * the message, check the user's app permission, then check the scene. They differ in how the
 * answer is delivered: through asynchronous handlers and sendMessageToGpt, through a streaming SSE
 * service, or as a returned AgileDataProcessResDTO. A second group (processResV1, processResV2,
 * processSubscribeV2) rebuilds ADE requests from a stored snapshot and posts them through
 * reqMetricSnapShotData. processPPT and processAIBoard run recognition for questions belonging to
 * a PPT job or dialogue board, and processAfterAllAnalyzed marks that parent record done once
 * every question in it has analyze status 1.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.entrance;

import cn.hutool.json.JSONObject;

import com.drarenor.athena.adt.agileReport.config.AgileDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.config.SchemaDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.event.domain.EventSubscribeDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageService;
import com.drarenor.athena.adt.agileReport.service.ModulePermissionService;
import com.drarenor.athena.adt.agileReport.service.SnapShotDataService;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.agileReport.service.impl.process.pannel.AgileDataDataFlowPanelServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.pannel.AgileDataMetricPanelServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.pannel.AgileDatasetPanelServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.schema.SchemaDataProcessAIBoardAnalyzeServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.schema.SchemaDataProcessAutoDataQuestionServiceImpl;
import com.drarenor.athena.adt.agileReport.service.impl.process.schema.SchemaDataProcessPPTServiceImpl;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeMetricReqDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.BizParamsDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.PullDataDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.aiBoard.AIBoardDTO;
import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectStepResDTO;
import com.drarenor.athena.adt.domain.dto.km.ThemeMapBoardDTO;
import com.drarenor.athena.adt.domain.dto.schema.AutoDataQuestionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.listener.SSEScrumListener;
import com.drarenor.athena.adt.sse.service.SSEProcessService;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Helpers called here without a receiver, such as getServiceNameByMessageType,
 * checkUserAppPermission, checkUserScene, saveWarnQuestionData and getServiceNameByQuerySchema,
 * are not declared in this class and are inherited. sseProcess passes this instance to
 * SSEScrumListener, so the listener holds a reference back to this service.
 */
@Service
public class AgileDataMessageServiceImpl extends AbsAgileDataProcess implements AgileDataMessageService {

    private static final Logger log = LoggerFactory.getLogger(AgileDataMessageServiceImpl.class);

    /**
     * Resolves the answer handler from an AgileDataEnum derived from the recognized route.
     * process, processPPT and processAIBoard use it for their final dispatch, and sseProcess hands
     * it to the SSE listener.
     */
    @Autowired
    private AgileDataHandlerProcessor agileDataHandlerProcessor;
    /**
     * Maps a SchemaDataEnum to the recognition service for that message type. process and
     * processRes call its process method, while sseProcess only uses it to build the recognition
     * request.
     */
    @Autowired
    private SchemaDataHandlerProcessor schemaDataHandlerProcessor;
    @Autowired
    private MessageUtil messageUtil;
    /**
     * The dataflow, metric and dataset panel services are called directly only by processRes,
     * which needs a returned result rather than asynchronous delivery.
     */
    @Autowired
    private AgileDataDataFlowPanelServiceImpl agileDataDataFlowPanelService;
    @Autowired
    private AgileDataMetricPanelServiceImpl agileDataMetricPanelService;
    /**
     * Billing check run after recognition. process uses the boolean form, and processRes uses the
     * form that fills in and may alarm the result object.
     */
    @Autowired
    private AgileDataCalculateCostService agileDataCalculateCostService;
    @Autowired
    private SemcService semcService;
    @Autowired
    private SnapShotDataService snapShotDataService;
    /**
     * ADE client; every snapshot method posts its request through reqMetricSnapShotData.
     */
    @Resource
    private ADEService adeService;
    @Autowired
    private AgileDatasetPanelServiceImpl agileDatasetPanelService;
    @Autowired
    private SchemaDataProcessPPTServiceImpl schemaPPTService;
    @Autowired
    private SchemaDataProcessAIBoardAnalyzeServiceImpl schemaAIBoardAnalyzeService;
    /**
     * Reads and updates PPT files and AI boards for completion tracking, and is also passed to the
     * SSE listener.
     */
    @Autowired
    private EchoService echoService;
    @Autowired
    private SchemaDataProcessAutoDataQuestionServiceImpl schemaAutoDataQuestionService;
    @Autowired
    private ModulePermissionService modulePermissionService;


    /**
     * Asynchronous path with no return value. Each early exit either notifies the user (permission
     * warning, schema error) or stops silently (scene mismatch on subscriptions, recognition
     * flagged unsuccessful, billing refused). The order matters: billing needs the recognized
     * schema, and the dispatch route comes from it.
     */
    @Override
    public void process(AthenaMessageEvent event) {
        // Starts from an empty auth context, so the securityToken read below is present only if a
        // step in between has set one.
        AppAuthContextHolder.clearContext();
        //根据MessageCode 映射类型
        String schemaEnum = getServiceNameByMessageType(event);
        //调用产品线权限判断用户是否授权
        boolean isAppNull = checkUserAppPermission(event, schemaEnum);
        // When the permission check reports true, a localized "message.app.warn" text is saved as
        // a warning record and pushed to the chat channel under the key "prompt". No schema call
        // is made.
        if(isAppNull){
            String errorMsg = messageUtil.getMessageByLangNameWithFormat("message.app.warn", event.getLang());
            saveWarnQuestionData(event, errorMsg);
            Map<String,Object> msgBody = new HashMap<>();
            msgBody.put("prompt",errorMsg);
            semcService.sendMessageToGpt(event,msgBody);
            return;
        }
        //检查当前情境下的指标或数据流自动输出执行权限
        boolean isSceneEmpty = checkUserScene(event);
        // Only subscription events are dropped when checkUserScene returns false; interactive
        // questions go on regardless. processRes differs here and returns on false for every
        // event.
        if (event.isSubscribe() && !isSceneEmpty) {
            log.info("processMessage receiveQuestion: 该指标或场景编码不存在当前租户");
            return;
        }
        // Only whether the token exists is logged, never its value.
        String securityToken = Objects.isNull(AppAuthContextHolder.getContext()) ? null : AppAuthContextHolder.getContext().getSecurityToken();
        log.info("asyncServiceExecutor process messageId:{}, app core securityToken present : {}", event.getGenerateSerialNo(), securityToken != null);
        //1.schema转义服务
        Pair<Boolean, QuerySchemaResDTO> result = schemaDataHandlerProcessor.getEnumServiceByType(SchemaDataEnum.queryTypeEnumByCode(schemaEnum)).process(event);
        //2.判断是否正常
        if (result.getRight() == null || StringUtils.isEmpty(result.getRight().getData().getMethod())) {
            // A missing schema result or a blank method counts as a recognition failure and is
            // saved as a schema error. This test must come before getLeft, because the false-left
            // branch below returns without saving anything.
            saveQuerySchemaErrorByCode(event,null);
            return;
        }
        // Left is the recognition success flag. When it is false, the schema has a method, but the
        // flow ends here without an error record.
        if (!result.getLeft()) {
            return;
        }
        QuerySchemaResDTO querySchemaResDTO = result.getRight();
        //3.判断计费计量验证
        boolean isGo = agileDataCalculateCostService.calculateCostByCode(event, querySchemaResDTO);
        // When calculateCostByCode returns false the flow ends; this method sends nothing itself
        // in that case.
        if (!isGo) {
            return;
        }
        //4.转义成功,method判别指标、数据流、数据集
        String router = String.valueOf(querySchemaResDTO.getRoute());
        // The route is stringified (a null route becomes "null") and mapped to a service name,
        // which selects the AgileDataEnum handler that produces and delivers the answer.
        String serviceName = getServiceNameByQuerySchema(router);
        agileDataHandlerProcessor.getEnumServiceByType(AgileDataEnum.queryTypeEnumByCode(serviceName)).process(event, querySchemaResDTO);
    }


    /**
     * Synchronous variant of process that returns the panel result. It starts from
     * AgileDataProcessResDTO.init(), and every early exit returns that object, with msg and alarm
     * set where relevant.
     */
    @Override
    public AgileDataProcessResDTO processRes(AthenaMessageEvent event) {
        String schemaEnum = getServiceNameByMessageType(event);
        AgileDataProcessResDTO agileDataProcessResDTO = AgileDataProcessResDTO.init();
        //调用产品线权限判断用户是否授权
        boolean isAppNull = checkUserAppPermission(event,schemaEnum);
        if(isAppNull){
            String errorMsg = messageUtil.getMessageByLangNameWithFormat("message.app.warn",event.getLang());
            saveWarnQuestionData(event,errorMsg);
            agileDataProcessResDTO.setMsg(errorMsg);
            agileDataProcessResDTO.setAlarm(true);
            return agileDataProcessResDTO;
        }
        //检查当前情境下的指标或数据流自动输出执行权限
        boolean isSceneEmpty = checkUserScene(event);
        // Returns the initial result whenever the scene check is false, for subscription and
        // interactive events alike.
        if (!isSceneEmpty) {
            return agileDataProcessResDTO;
        }
        //1.schema转义服务
        Pair<Boolean, QuerySchemaResDTO> result = schemaDataHandlerProcessor.getEnumServiceByType(SchemaDataEnum.queryTypeEnumByCode(schemaEnum)).process(event);
        //2.判断是否正常
        QuerySchemaResDTO schemaData = result.getRight();
        // On a missing schema or blank method, the localized "message.system.schema.error" text
        // goes to the abnormal log only. The caller gets the untouched initial result, not the
        // error text.
        if (schemaData == null || StringUtils.isEmpty(schemaData.getData().getMethod())) {
            String sysError = messageUtil.getMessageByLangNameWithFormat("message.system.schema.error",event.getLang());
            saveAbnormalLog(event,sysError,1,0);
            return agileDataProcessResDTO;
        }
        // When recognition is flagged unsuccessful, the reply the recognition put into the schema
        // becomes the message; see getReply.
        if(!result.getLeft()){
            agileDataProcessResDTO.setMsg(getReply(schemaData));
            return agileDataProcessResDTO;
        }
        //3.判断计费计量验证
        AgileDataProcessResDTO resDTO = agileDataCalculateCostService.calculateCostResult(event, schemaData,agileDataProcessResDTO);
        // calculateCostResult receives the initial result and may hand it back with alarm set. An
        // alarmed result is returned as is.
        if(resDTO.isAlarm()){
            return resDTO;
        }
        //4.转义成功,method判别指标、数据流、数据集
        String router = String.valueOf(schemaData.getRoute());
        // Routes are matched literally: "metric", "designer" (the dataflow panel) and "dataset".
        // Any other route, including a null one stringified to "null", returns the initial result.
        if ("metric".equals(router)) {
            return agileDataMetricPanelService.process(event, schemaData);
        } else if ("designer".equals(router)) {
            return agileDataDataFlowPanelService.process(event, schemaData);
        }else if("dataset".equals(router)){
            return agileDatasetPanelService.process(event, schemaData);
        }
        return agileDataProcessResDTO;
    }


    /**
     * Picks the reply text by method for an unsuccessful recognition. For "dataflow" it loops over
     * the maps and keeps the "data" string of the last one: maps [{data:"a"},{data:"b"}] give "b",
     * and an empty list leaves "". "metric" and "dataset" read the reply of the matching section,
     * and any other method returns "".
     */
    private String getReply(QuerySchemaResDTO schemaData) {
        String reply = "";
        String method = schemaData.getData().getMethod();
        switch (method){
            case "dataflow" :
                List<Map<String, Object>> dataFlows = schemaData.getData().getDataflow();
                for (Map<String,Object> data : dataFlows){
                    reply = MapUtils.getString(data,"data");
                }
                break;
            case "metric":
                reply = schemaData.getData().getMetric().getReply();
                break;
            case "dataset":
                reply = schemaData.getData().getDataset().getReply();
                break;
           default:
              break;
        }
        return reply;
    }

    /**
     * Streaming variant that runs the same permission and scene checks as process. It then hands
     * the recognition request to an SSE processor instead of calling the recognition service
     * directly.
     */
    @Override
    public void sseProcess(AthenaMessageEvent event, SSEBaseEvent sseBaseEvent) {
        AppAuthContextHolder.clearContext();
        // Stores the event's ptxId under both "traceId" and "PtxId" in the MDC and in JaMDC, so
        // this request's log lines, including the one below, carry it.
        MDC.put("traceId", event.getPtxId());
        MDC.put("PtxId", event.getPtxId());
        JaMDC.put(event.getPtxId());

        log.info("initMdc sseProcess af : mdc traceId : {},mdc get ptxId :{},event PtxId :{},jaMdc get PtxId :{}", MDC.get("traceId"), MDC.get("PtxId"), event.getPtxId(), JaMDC.get());


        //根据MessageCode 映射类型
        String schemaEnum = getServiceNameByMessageType(event);
        //调用产品线权限判断用户是否授权
        boolean isAppNull = checkUserAppPermission(event,schemaEnum);
        if(isAppNull){
            String errorMsg = messageUtil.getMessageByLangNameWithFormat("message.app.warn",event.getLang());
            saveWarnQuestionData(event, errorMsg);
            Map<String,Object> msgBody = new HashMap<>();
            msgBody.put("prompt",errorMsg);
            semcService.sendMessageToGpt(event,msgBody);
            return;
        }
        //检查当前情境下的指标或数据流自动输出执行权限
        boolean isSceneEmpty = checkUserScene(event);
        // A subscription dropped here also completes the emitter, so the streaming client is
        // closed rather than left waiting.
        if (event.isSubscribe() && !isSceneEmpty) {
            log.info("processMessage receiveQuestion: 该指标或场景编码不存在当前租户");
            sseBaseEvent.getAniaEmitter().complete();
            return;
        }

        // Only the URL and request body are prepared here; the recognition call itself is made by
        // the selected SSE process service.
        String url = getSseSchemaUrl(schemaEnum);
        Map<String, Object> req = schemaDataHandlerProcessor.getEnumServiceByType(SchemaDataEnum.queryTypeEnumByCode(schemaEnum)).getQuerySchemaReq(event);
        // builderSchemaEvent fills sseBaseEvent from the event, and the schema type is stored on
        // it too, before both are handed to the listener and processor.
        SSEBaseEvent.builderSchemaEvent(event, sseBaseEvent);
        sseBaseEvent.setSchemaEnum(schemaEnum);
        // 按 skillType 选择对应的 SSE 处理器,为空时默认 0
        String skillType = event.getSkillType();
        if (StringUtils.isEmpty(skillType)) {
            skillType = "0";
        }
        // The bean name is the skill type plus "_sseProcess". Skill type "2" resolves
        // "2_sseProcess", and an empty skill type resolves "0_sseProcess".
        SSEProcessService sseProcessService = SpringUtil.getBean(skillType + "_sseProcess", SSEProcessService.class);
        // The listener gets the same recognition, billing and dispatch collaborators that process
        // uses, plus this service and echoService.
        SSEScrumListener sseListener = new SSEScrumListener(sseBaseEvent, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, this,echoService);

        sseProcessService.process(sseListener, event, url, req, sseBaseEvent);
    }

    /**
     * Runs a dataset query against ADE again. A request supplied by the caller is used as is;
     * otherwise one is built from the snapshot and board question through BuildDatasetAdeReq.
     */
    @Override
    public AgileDataProcessResDTO processResV2(AthenaMessageEvent event, SnapShotDTO snapshotInfo, ThemeMapBoardDTO boardQuestion,AdeDatasetReqDTO adeDatasetReqDTO) {
        AgileDataProcessResDTO res = new AgileDataProcessResDTO();
        AdeDatasetReqDTO req = adeDatasetReqDTO;
        if(adeDatasetReqDTO==null){
            req = BuildDatasetAdeReq(event, snapshotInfo, boardQuestion);
        }
        Map<String,Object> response = adeService.reqMetricSnapShotData(CommonUtil.convertObjectToMap(req),event);
        // A null response, or a code equal to the string "-1", is a failure. The ADE msg is
        // returned with no panel; it is null when the response itself is null, since
        // MapUtils.getString accepts a null map.
        if (Objects.isNull(response) || "-1".equals(response.get("code"))) {
            res.setMsg(MapUtils.getString(response, "msg"));
            return res;
        }
        // The "data" part is serialized and parsed again to turn the generic map into a
        // SnapShotDTO.
        String json = JsonUtils.objectToString(response.get("data"));
        res.setPanelMap(JsonUtils.jsonToObject( json, SnapShotDTO.class));
        return res;
    }

    /**
     * Rebuilds a snapshot from a knowledge-map step. The step's chart type, solution step, app
     * code and filter-analysis settings are copied into a ThemeMapBoardDTO for the dataset
     * builder, while the metric builder takes the step itself.
     */
    @Override
    public AgileDataProcessResDTO processResV1(AthenaMessageEvent event, SnapShotDTO snapshotInfo, KMCollectStepResDTO stepResDTO) {
        AgileDataProcessResDTO res = new AgileDataProcessResDTO();
        String method = snapshotInfo.getContext().getBizParams().getMethod();
        ThemeMapBoardDTO boardQuestion = new ThemeMapBoardDTO();
        boardQuestion.setShowType(stepResDTO.getShowType());
        boardQuestion.setSolutionStep(stepResDTO.getSolutionStep());
        boardQuestion.setAppCode(stepResDTO.getAppCode());
        boardQuestion.setStepFilterAnalysis(stepResDTO.getStepFilterAnalysis());
        boardQuestion.setFilterAnalysis(stepResDTO.isFilterAnalysis());
        Map<String, Object> req = new HashMap<>();
        // The method stored in the snapshot's bizParams chooses the builder, by the DATASET or
        // METRIC code.
        if (AgileDataEnum.DATASET.getCode().equals(method)){
            req = CommonUtil.convertObjectToMap(BuildDatasetAdeReq(event,snapshotInfo,boardQuestion));
        }else if(AgileDataEnum.METRIC.getCode().equals(method)){
            req = CommonUtil.convertObjectToMap(BuildMetricAdeReq(event, snapshotInfo, stepResDTO));
        }
        Map<String,Object> response = adeService.reqMetricSnapShotData(req,event);
        // Unlike processResV2, a failure still sets an empty SnapShotDTO as the panel, so callers
        // get a non-null panel along with the msg.
        if (Objects.isNull(response) || "-1".equals(response.get("code"))) {
            res.setPanelMap(new SnapShotDTO());
            res.setMsg(MapUtils.getString(response, "msg"));
            return res;
        }
        String json = JsonUtils.objectToString(response.get("data"));
        res.setPanelMap(JsonUtils.jsonToObject( json, SnapShotDTO.class));
        return res;
    }


    /**
     * Replays a subscribed chart. The snapshot is loaded by the "snapshotId" in msgExt for the
     * event user's tenant and user, chart settings from msgExt go into the request, and the ADE
     * call's response is not read.
     */
    @Override
    public void processSubscribeV2(AthenaMessageEvent event, EventSubscribeDTO subscribeDTO) {
        AuthoredUser user = event.getUser();
        // String.valueOf turns a missing id into "null", which is passed to the lookup unchanged.
        String snapshotId = String.valueOf(subscribeDTO.getMsgExt().get("snapshotId"));
        SnapShotDTO snapshotInfo = snapShotDataService.getSnapShotData(snapshotId, user.getTenantId(), user.getUserId());
        String method = snapshotInfo == null ? null : snapshotInfo.getContext().getBizParams().getMethod();

        // For subscriptions with a question, that question overwrites the one stored in the
        // snapshot. BuildDatasetAdeReq reads its question from bizParams, so this is how a dataset
        // replay picks up the new question.
        if (event.isSubscribe() && StringUtils.isNotEmpty(event.getQuestion()) && snapshotInfo != null) {
            snapshotInfo.getContext().getBizParams().setQuestion(event.getQuestion());
        }

        // Dataflow snapshots are not rebuilt; the whole question flow runs again through
        // processRes, and its result is discarded.
        if ("dataflow".equals(method)) {
            processRes(event);
            return;
        }
        // solutionStep is cast unchecked from msgExt. showType is stringified, so it must be
        // present and numeric for the Integer.parseInt calls below, because the text "null" throws
        // NumberFormatException.
        Map<String, Object> solutionStep = (Map<String, Object>) subscribeDTO.getMsgExt().get("solutionStep");
        String showType = String.valueOf(subscribeDTO.getMsgExt().get("showType"));

        //图表管理-过滤分析字段服务层--start

        Object stepFilterAnalysisO = subscribeDTO.getMsgExt().get("stepFilterAnalysis");
        // The filter-analysis list and flag default to an empty list and false when msgExt lacks
        // them.
        List<Map<String,Object>> stepFilterAnalysis = new ArrayList<>();
        if (Objects.nonNull(stepFilterAnalysisO)) {
            stepFilterAnalysis = (List<Map<String, Object>>) subscribeDTO.getMsgExt().get("stepFilterAnalysis");
        }
        Boolean filterAnalysisFlag = false;
        Object filterAnalysis = subscribeDTO.getMsgExt().get("filterAnalysis");
        if (Objects.nonNull(filterAnalysis)) {
            filterAnalysisFlag = (Boolean) subscribeDTO.getMsgExt().get("filterAnalysis");
        }
        //图表管理--end
        Map<String, Object> req;
        // Dataset and metric carry the same settings in different objects: a ThemeMapBoardDTO for
        // the dataset builder and a KMCollectStepResDTO for the metric builder.
        if (AgileDataEnum.DATASET.getCode().equals(method)) {
            ThemeMapBoardDTO boardQuestion = new ThemeMapBoardDTO();
            boardQuestion.setShowType(Integer.parseInt(showType));
            boardQuestion.setSolutionStep(solutionStep);
            boardQuestion.setAppCode(event.getAppCode());
            //图表管理-过滤分析字段服务层--start
            boardQuestion.setStepFilterAnalysis(stepFilterAnalysis);
            boardQuestion.setFilterAnalysis(filterAnalysisFlag);
            //图表管理-过滤分析字段服务层--end

            req = CommonUtil.convertObjectToMap(BuildDatasetAdeReq(event, snapshotInfo, boardQuestion));
        }else {
            // Any other method, including null when no snapshot was found, ends without an ADE
            // call.
            if (!AgileDataEnum.METRIC.getCode().equals(method)){
                return;
            }
            KMCollectStepResDTO stepResDTO = new KMCollectStepResDTO();
            stepResDTO.setAppCode(event.getAppCode());
            stepResDTO.setShowType(Integer.parseInt(showType));
            stepResDTO.setSolutionStep(solutionStep);
            //图表管理--start
            stepResDTO.setFilterAnalysis(filterAnalysisFlag);
            stepResDTO.setStepFilterAnalysis(stepFilterAnalysis);
            //图表管理--end
            req = CommonUtil.convertObjectToMap(BuildMetricAdeReq(event, snapshotInfo, stepResDTO));
        }
        adeService.reqMetricSnapShotData(req, event);
    }

    /**
     * Builds the ADE metric request from the snapshot's bizParams and its first pullData entry, so
     * that list must not be empty, plus the chart settings in the step.
     */
    private Object BuildMetricAdeReq(AthenaMessageEvent event, SnapShotDTO snapshotInfo, KMCollectStepResDTO stepResDTO) {
        AdeMetricReqDTO adeMetricReqDTO = new AdeMetricReqDTO();
        BizParamsDTO bizParamsDTO = snapshotInfo.getContext().getBizParams();
        PullDataDTO pullDataDTO = snapshotInfo.getContext().getPullData().get(0);
        Integer showType = stepResDTO.getShowType();//用户自己选择的图表类型

        Map<String, Object> showDefineDTO = bizParamsDTO.getShowDefine();
        // showDefine is rebuilt from a raw map into SchemaMetricShowDefine through hutool's
        // JSONObject.
        SchemaMetricShowDefine showDefine = new JSONObject(showDefineDTO).toBean(SchemaMetricShowDefine.class);
        //设置用户所选的图表类型
        if (Objects.nonNull(showType)) {
            // A chart type chosen by the user replaces the value of the first type in the first
            // showType entry and clears userGraph. For example, showType 3 sets value "3" and
            // userGraph null.
            showDefine.getShowType().get(0).getType().get(0).setValue(String.valueOf(showType));
            showDefine.getShowType().get(0).getType().get(0).setUserGraph(null);
        }
        // Missing display definition data stops the request with IllegalArgumentException.
        if (Objects.isNull(showDefineDTO) || CollectionUtils.isEmpty(showDefine.getShowType())) {
            throw new IllegalArgumentException("语义呈现数据未返回,未找到对应actionId");
        }

        Map<String, Object> param = new HashMap<>();
        // Subscription requests carry type "2", undeletable, asaCode, and ruleId and chartTitle
        // from msgExt. Other requests send an empty param map.
        if (event.isSubscribe()) {
            //订阅消息添加 type = 2 标识
            param.put("type", "2");
            param.put("undeletable", event.isUndeletable());
            param.put("asaCode", event.getAsaCode());
            param.put("ruleId", event.getMsgExt().get("ruleId"));
            param.put("chartTitle", event.getMsgExt().get("chartTitle"));
            adeMetricReqDTO.setParam(param);
        }

        adeMetricReqDTO.setEocMaps(bizParamsDTO.getEocMaps());
        adeMetricReqDTO.setMetricList(pullDataDTO.getMetricList());
        adeMetricReqDTO.setAppCode(stepResDTO.getAppCode());
        adeMetricReqDTO.setLocale(event.getLang());
        adeMetricReqDTO.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        adeMetricReqDTO.setParam(param);
        adeMetricReqDTO.setMock(false);
        adeMetricReqDTO.setQuestion(event.getQuestion());
        // The method is fixed to the metric schema code, and the question is taken from the event,
        // not from the snapshot.
        adeMetricReqDTO.setMethod(SchemaDataEnum.METRIC.getCode());
        adeMetricReqDTO.setScene(event.getSceneDTO());
        adeMetricReqDTO.setMetric(stepResDTO.getSolutionStep());
        adeMetricReqDTO.setDataTag(bizParamsDTO.getDataTagParam());
        adeMetricReqDTO.setShowDefine(showDefine);
        // The request time is the current local time formatted as "yyyy-MM-dd HH:mm:ss".
        adeMetricReqDTO.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        adeMetricReqDTO.setRequestor(event.getUser().getUserId());
        adeMetricReqDTO.setTenantId(event.getUser().getTenantId());
        adeMetricReqDTO.setProductLineInfo(event.getProductLineInfo());
        adeMetricReqDTO.setExplain4Gpt(bizParamsDTO.getExplain4Gpt());
        adeMetricReqDTO.setProductVersion(event.getProductVersion());
        //图表管理-过滤分析字段服务层
        adeMetricReqDTO.setStepFilterAnalysis(stepResDTO.getStepFilterAnalysis());
        adeMetricReqDTO.setFilterAnalysis(stepResDTO.isFilterAnalysis());
        adeMetricReqDTO.setSaveTransResult(event.getSaveTransResult());
        return adeMetricReqDTO;
    }

    /**
     * Dataset counterpart of BuildMetricAdeReq. It reads datasetList from bizParams and does not
     * touch pullData.
     */
    private AdeDatasetReqDTO BuildDatasetAdeReq(AthenaMessageEvent event, SnapShotDTO snapShotDTO, ThemeMapBoardDTO boardQuestion) {
        AdeDatasetReqDTO adeDatasetReqDTO = new AdeDatasetReqDTO();


        BizParamsDTO bizParamsDTO = snapShotDTO.getContext().getBizParams();

        Integer showType = boardQuestion.getShowType();
        Map<String, Object> showDefineDTO = bizParamsDTO.getShowDefine();
        SchemaMetricShowDefine showDefine = new JSONObject(showDefineDTO).toBean(SchemaMetricShowDefine.class);

        if (Objects.nonNull(showType)) {
            // Unlike the metric builder, the chosen chart type goes into both value and userGraph;
            // showType 5 gives value "5" and userGraph "5".
            showDefine.getShowType().get(0).getType().get(0).setValue(String.valueOf(showType));
            showDefine.getShowType().get(0).getType().get(0).setUserGraph(String.valueOf(showType));
        }
        if (Objects.isNull(showDefine) || CollectionUtils.isEmpty(showDefine.getShowType())) {
            throw new IllegalArgumentException("语义呈现数据未返回,未找到对应actionId");
        }

        Map<String, Object> param = new HashMap<>();
        if (event.isSubscribe()) {
            //订阅消息添加 type = 2 标识
            param.put("type", "2");
            param.put("undeletable", event.isUndeletable());
            param.put("asaCode", event.getAsaCode());
            param.put("ruleId", event.getMsgExt().get("ruleId"));
            param.put("chartTitle", event.getMsgExt().get("chartTitle"));
            adeDatasetReqDTO.setParam(param);
        }

        adeDatasetReqDTO.setEocMaps(bizParamsDTO.getEocMaps());
        adeDatasetReqDTO.setDatasetList(bizParamsDTO.getDatasetList());
        adeDatasetReqDTO.setAppCode(boardQuestion.getAppCode());
        adeDatasetReqDTO.setLocale(event.getLang());
        adeDatasetReqDTO.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        adeDatasetReqDTO.setParam(param);
        adeDatasetReqDTO.setMock(false);
        // The question comes from the snapshot's bizParams, which processSubscribeV2 may have
        // overwritten with the event question.
        adeDatasetReqDTO.setQuestion(bizParamsDTO.getQuestion());
        adeDatasetReqDTO.setMethod(SchemaDataEnum.DATASET.getCode());
        adeDatasetReqDTO.setScene(event.getSceneDTO());
        adeDatasetReqDTO.setDataset(boardQuestion.getSolutionStep());
        adeDatasetReqDTO.setDataTag(bizParamsDTO.getDataTagParam());
        adeDatasetReqDTO.setShowDefine(showDefine);
        adeDatasetReqDTO.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        adeDatasetReqDTO.setRequestor(event.getUser().getUserId());
        adeDatasetReqDTO.setTenantId(event.getUser().getTenantId());
        adeDatasetReqDTO.setProductLineInfo(event.getProductLineInfo());
        adeDatasetReqDTO.setExplain4Gpt(bizParamsDTO.getExplain4Gpt());
        adeDatasetReqDTO.setProductVersion(event.getProductVersion());
        // Table preview is always off for these requests.
        adeDatasetReqDTO.setTablePreviewIf(false);
        //图表管理-过滤分析字段服务层
        adeDatasetReqDTO.setStepFilterAnalysis(boardQuestion.getStepFilterAnalysis());
        adeDatasetReqDTO.setFilterAnalysis(boardQuestion.isFilterAnalysis());
        adeDatasetReqDTO.setSaveTransResult(event.getSaveTransResult());
        return adeDatasetReqDTO;
    }

    /**
     * Runs recognition for a question belonging to a PPT job and dispatches it like process. There
     * are no permission, scene or billing checks here.
     */
    @Override
    public void processPPT(AthenaMessageEvent event) {
        AppAuthContextHolder.clearContext();
        // 如果调用服务或者方法是否为空，不执行 后续的算法逻辑
        Pair<Boolean, QuerySchemaResDTO> result = schemaPPTService.process(event);
        //2.判断是否正常
        if (result.getRight() == null || StringUtils.isEmpty(result.getRight().getData().getMethod())) {
            // On a missing schema or blank method, a failed recognition step (title, localized
            // error, status false) is written to the PPT record. Completion is then checked again.
            String sysError = messageUtil.getMessageByLangNameWithFormat("message.system.schema.error", event.getLang());
            Map<String, Object> queryData = new HashMap<>();
            queryData.put("title", "语义识别");
            queryData.put("content", sysError);
            queryData.put("status", false);
            updatePPTDataByError(event, null,queryData);
            processAfterAllAnalyzed(event, true);
            log.info("ppt语义识别失败 right :{}", JsonUtils.objectToString(result));
            return;
        }

        // When recognition is flagged unsuccessful, the dataset's process stream data is stored
        // with an empty query map.
        if (!result.getLeft()) {
            log.info("ppt语义识别失败 left :{}", JsonUtils.objectToString(result));
            updatePPTDataByError(event, result.getRight().getData().getDataset().getProcessStreamData(), new HashMap<>());
            // processAfterAllAnalyzed is called after each failure as well, so the PPT job can
            // still be marked done once all its questions have finished.
            processAfterAllAnalyzed(event, true);
            //更新异常数据
            return;
        }
        //3.转义成功,method判别指标、数据流、数据集
        QuerySchemaResDTO querySchemaResDTO = result.getRight();
        String router = String.valueOf(querySchemaResDTO.getRoute());
        String serviceName = getServiceNameByQuerySchema(router);
        agileDataHandlerProcessor.getEnumServiceByType(AgileDataEnum.queryTypeEnumByCode(serviceName)).process(event, querySchemaResDTO);
    }

    /**
     * Same flow as processPPT for a dialogue board. Failures update the board record and call
     * processAfterAllAnalyzed with false, which makes it read the "aiBoardMessageId" key.
     */
    @Override
    public void processAIBoard(AthenaMessageEvent event) {
        AppAuthContextHolder.clearContext();
        // 如果调用服务或者方法是否为空，不执行 后续的算法逻辑
        Pair<Boolean, QuerySchemaResDTO> result = schemaAIBoardAnalyzeService.process(event);
        //2.判断是否正常
        if (result.getRight() == null || StringUtils.isEmpty(result.getRight().getData().getMethod())) {
            String sysError = messageUtil.getMessageByLangNameWithFormat("message.system.schema.error", event.getLang());
            Map<String, Object> queryData = new HashMap<>();
            queryData.put("title", "语义识别");
            queryData.put("content", sysError);
            queryData.put("status", false);
            updateAIBoardDataByError(event, null,queryData);
            processAfterAllAnalyzed(event, false);
            log.info("对话看板语义识别失败 right :{}", JsonUtils.objectToString(result));
            return;
        }

        if (!result.getLeft()) {
            log.info("对话看板语义识别失败 left :{}", JsonUtils.objectToString(result));
            Map<String,Object> queryData = new HashMap<>();
            queryData.put("title", "语义识别");
            queryData.put("content", result.getRight().getData().getDataset().getReply());
            queryData.put("status", false);
            updateAIBoardDataByError(event,result.getRight().getData().getDataset().getProcessStreamData(),new HashMap<>());
            processAfterAllAnalyzed(event, false);
            //更新异常数据
            return;
        }
        //3.转义成功,method判别指标、数据流、数据集
        QuerySchemaResDTO querySchemaResDTO = result.getRight();
        String router = String.valueOf(querySchemaResDTO.getRoute());
        String serviceName = getServiceNameByQuerySchema(router);
        agileDataHandlerProcessor.getEnumServiceByType(AgileDataEnum.queryTypeEnumByCode(serviceName)).process(event, querySchemaResDTO);
    }

    /**
     * Sets message status 1 on the PPT file for the given message id, using the user's token and
     * tenant.
     */
    @Override
    public void processPPTAfter(AuthoredUser user, Long pptMessageId) {
        // 数据流执行完成后， 更新 ppt 生成的处理状态
        AgileDataFileDTO agileDataFileDTO = new AgileDataFileDTO();
        agileDataFileDTO.setMessageId(pptMessageId);
        agileDataFileDTO.setMessageStatus(1);
        echoService.updateAgileDataFile(agileDataFileDTO, user.getToken(),user.getTenantId());
    }

    /**
     * Sets message status 1 on the dialogue board for the given message id, using the user's token
     * and tenant.
     */
    @Override
    public void processAIBoardAfter(AuthoredUser user, Long aiBoardMessageId) {
        // 数据流执行完成后， 更新对话看板的处理状态
        AIBoardDTO aiBoardDTO = new AIBoardDTO();
        aiBoardDTO.setMessageId(aiBoardMessageId);
        aiBoardDTO.setMessageStatus(1);
        echoService.updateAIBoard(aiBoardDTO, user.getToken(),user.getTenantId());
    }

    /**
     * The ppt flag chooses both the msgExt key ("pptMessageId" or "aiBoardMessageId") and the
     * record type. The key must be present, since toString is called on its value.
     */
    @Override
    public void processAfterAllAnalyzed(AthenaMessageEvent event, boolean ppt) {
        AuthoredUser user = event.getUser();
        Long messageId = Long.valueOf(event.getMsgExt().get(ppt ? "pptMessageId" : "aiBoardMessageId").toString());
        Map<String, Object> params = Collections.singletonMap("messageId", messageId);
        List<Integer> analyzeStatus;
        if (ppt) {
            AgileDataFileDTO file = echoService.getAgileDataFile(params, user.getToken(), user.getTenantId());
            analyzeStatus = file == null ? null : file.getQuestionInfo().stream().map(AgileDataFileDTO.AgileDataFileQuestionDTO::getAnalyzeStatus).collect(Collectors.toList());
        } else {
            AIBoardDTO board = echoService.getAIBoard(params, user.getToken(), user.getTenantId());
            analyzeStatus = board == null ? null : board.getQuestionInfo().stream().map(AIBoardDTO.AIBoardQuestionDTO::getAnalyzeStatus).collect(Collectors.toList());
        }
        // Completion needs every question's analyze status to equal 1. Statuses [1,1,0] leave the
        // record untouched, [1,1] mark it done, and an empty question list also passes allMatch. A
        // null record does nothing.
        if (analyzeStatus != null && analyzeStatus.stream().allMatch(status -> Integer.valueOf(1).equals(status))) {
            if (ppt) {
                processPPTAfter(user, messageId);
            } else {
                processAIBoardAfter(user, messageId);
            }
        }
    }

    /**
     * Sends the auto-data recognition result to the chat channel under "recognitionResult". A null
     * result sends nothing.
     */
    @Override
    public void processAutoData(AthenaMessageEvent event, String url, Map<String, Object> req, SSEBaseEvent sseBaseEvent) {
        AppAuthContextHolder.clearContext();
        AutoDataQuestionResDTO.AutoDataQuestion.RecognitionResult result = schemaAutoDataQuestionService.processAutoData(event, req);
        Map<String,Object> sendMap = new HashMap<>();
        if(result == null){
            return;
        }
        sendMap.put("recognitionResult",result);
        semcService.sendMessageToGpt(event,sendMap);
    }


}
