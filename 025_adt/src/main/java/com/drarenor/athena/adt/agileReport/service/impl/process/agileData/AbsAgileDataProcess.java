/*
 * Shared helpers for agile-data question handling. Subclasses use them to build the ADE scene
 * request from an AthenaMessageEvent, to map message types and query-schema routers to service
 * codes and ChatBI URLs, and to pick ADE request parameters by product version. Failures, warnings
 * and normal answers are written to the agile data log, mostly through AgileDataLogService and
 * once straight through the mapper. Response parts are passed on: classifications are inserted,
 * step and filter analyses go to the echo service, and PPT or AI-board records are updated on
 * error. The factor-analysis path streams text to an SseEmitter and releases the caller's
 * CountDownLatch on each normal or exception exit, while a shared AtomicBoolean lets another
 * thread cut the stream short.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.controller.dto.AthenaMessageDTO;
import com.drarenor.athena.adt.agileReport.dao.AgileDataLogMapper;
import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataClassificationsService;
import com.drarenor.athena.adt.agileReport.service.AgileDataLogService;
import com.drarenor.athena.adt.app.env.AdtEnvProperties;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeMetricReqDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.aiBoard.AIBoardDTO;
import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.dto.km.KMPurchaseModelResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDatasetDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaMetricDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.domain.knowledge.KmService;
import com.drarenor.athena.adt.domain.po.AgileDataClassifications;
import com.drarenor.athena.adt.domain.po.AgileDataLog;
import com.drarenor.athena.adt.domain.report.impl.AbsAgileEventProcess;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.sse.utils.SseEmitterUtils;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.DateUtils;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.TimeUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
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
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Subclasses inherit these helpers along with init from AbsAgileEventProcess, which initEvent
 * calls to turn a built message into an event.
 */
public abstract class AbsAgileDataProcess extends AbsAgileEventProcess {
    private static final Logger log = LoggerFactory.getLogger(AbsAgileDataProcess.class);

    @Autowired
    private AgileDataLogService agileDataLogService;
    @Autowired
    private MessageUtil messageUtil;
    /**
     * Sends prompts to the chat channel in the schema-error and cost-warning paths.
     */
    @Autowired
    private SemcService semcService;
    @Autowired
    private AgileDataClassificationsService agileDataClassificationsService;
    @Autowired
    private AdtEnvProperties adtEnvProperties;
    @Resource
    private ADEService adeService;
    /**
     * Queried only by checkUserAppPermission to read the user's purchased apps.
     */
    @Autowired
    private KmService kmService;
    /**
     * Used only by saveWarnQuestionData, which writes its row directly instead of going through
     * agileDataLogService.
     */
    @Autowired
    private AgileDataLogMapper agileDataLogMapper;
    @Autowired
    private EchoService echoService;
    /**
     * 根据参数数据构建ADE请求场景数据模型对象
     *
     * @param event
     * @param data
     * @return
     */
    public ADEScencDTO buildCommonAdeScene(AthenaMessageEvent event, Map<String, Object> data) {
        ADEScencDTO adeScencDTO = new ADEScencDTO();

        // eocMaps defaults to an empty list, so the scene never carries null here; a present value
        // is cast unchecked and must really be a list of maps, or a ClassCastException follows
        // when it is read.
        List<Map<String, Object>> eocMaps = new ArrayList<>();
        if(Objects.nonNull(data.get("eocMaps"))){
            eocMaps = (List<Map<String, Object>>)data.get("eocMaps");
        }

        // Subscription events carry an extra param block of type "2" with the undeletable flag,
        // the app code and the ruleId from msgExt; msgExt must be non-null on this path or the get
        // throws. Non-subscription scenes leave param unset.
        if(event.isSubscribe()){
            Map<String,Object> param = new HashMap<>();
            param.put("type","2");
            param.put("undeletable",event.isUndeletable());
            param.put("asaCode",event.getAsaCode());
            param.put("ruleId",event.getMsgExt().get("ruleId"));
            adeScencDTO.setParam(param);
        }
        // The event's user must be non-null; tenant, requestor id and requestor name all come from
        // it.
        adeScencDTO.setTenantId(event.getUser().getTenantId());
        adeScencDTO.setRequestor(event.getUser().getUserId());
        adeScencDTO.setRequestPersonName(event.getUser().getUserName());
        // Locale comes from Spring's LocaleContextHolder on the current thread, not from
        // event.getLang(), so it reflects the thread that runs this method.
        adeScencDTO.setLocale(LocaleContextHolder.getLocale().toString());
        adeScencDTO.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        adeScencDTO.setScene(event.getSceneDTO());
        adeScencDTO.setTemplateCode(MapUtils.getString(data, "templateCode"));
        adeScencDTO.setTarget(MapUtils.getString(data, "target"));
        // A present dimension key is passed through even when its value is null; only an absent
        // key becomes an empty list. dimensionCnt stays null when the key is missing or not
        // convertible to an integer.
        adeScencDTO.setDimension(data.containsKey("dimension") ? MapUtils.getObject(data, "dimension") : Lists.newArrayList());
        adeScencDTO.setDimensionCnt(MapUtils.getInteger(data, "dimensionCnt", null));
        adeScencDTO.setEocMaps(eocMaps);
        adeScencDTO.setQuestion(event.getQuestion());
        // messageId is the serial number as text, e.g. serial 123 gives "123"; a null serial gives
        // the text "null".
        adeScencDTO.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        adeScencDTO.setMethod("dataflow");
        adeScencDTO.setProductLineInfo(event.getProductLineInfo());
        adeScencDTO.setProductVersion(event.getProductVersion());
        adeScencDTO.setSaveTransResult(event.getSaveTransResult());
        return adeScencDTO;
    }

    /**
     * 当请求数据有误时, 分析, 元数据, 指标和数据集错误信息推送
     *
     * @param event
     * @param sentences
     */
    public void saveQuerySchemaErrorByCode(AthenaMessageEvent event, List<String> sentences) {
        Map<String, Object> msgBody = new HashMap<>();
        // The prompt is a localized message looked up by key in the event's language; the same
        // text is sent to the chat channel and then stored as the log's error answer.
        String sysError = messageUtil.getMessageByLangNameWithFormat("message.system.schema.error", event.getLang());
        msgBody.put("prompt", sysError);

        semcService.sendMessageToGpt(event, msgBody);

        // Logged as type 1 with success 0; saveAbnormalLog raises success to 1 when the message
        // type is 1, 3, 5 or 10.
        saveAbnormalLog(event, sysError, 1, 0);
    }

    /**
     * Builds an AgileDataLogEvent from the event and hands it to AgileDataLogService. A non-empty
     * combined question replaces the plain question. type and success come from the caller, but
     * success is forced to 1 for message types 1, 3, 5 and 10: a call with success 0 on type "3"
     * stores 1, on type "2" stores 0. logSaveSuccess starts as "N" and reason as an empty string.
     */
    public void saveAbnormalLog(AthenaMessageEvent event, String errorMessage, Integer type, Integer success) {
        AgileDataLogEvent agileDataLogEvent = new AgileDataLogEvent();
        String combinationQuestion = event.getCombinationQuestion();
        String question = event.getQuestion();
        Long generateSerialNo = event.getGenerateSerialNo();
        if (StringUtils.isNotEmpty(combinationQuestion)) {
            question = combinationQuestion;
        }
        agileDataLogEvent.setQuestion(question);
        agileDataLogEvent.setGenerateSerialNo(generateSerialNo);
        agileDataLogEvent.setErrorAnswer(errorMessage);
        agileDataLogEvent.setAuthoredUser(event.getUser());
        agileDataLogEvent.setTerminal(event.getTerminal());
        //此处将成功的消息类型也放入到其中一同构造数据,方便在公共方法中做出字段赋值
        if("1".equals(event.getMessageType()) || "3".equals(event.getMessageType()) || "5".equals(event.getMessageType()) || "10".equals(event.getMessageType())){
            agileDataLogEvent.setSuccess(1);
        }else {
            agileDataLogEvent.setSuccess(success);
        }
        agileDataLogEvent.setType(type);
        agileDataLogEvent.setAskTime(event.getAskTime());
        agileDataLogEvent.setAnswerTime(LocalDateTime.now());
        agileDataLogEvent.setAdeScencDTO(event.getAdeScencDTO());
        agileDataLogEvent.setPtxId(event.getPtxId());
        agileDataLogEvent.setSourceCode(event.getSourceCode());
        agileDataLogEvent.setSourceName(event.getSourceName());
        agileDataLogEvent.setApplicationCode(event.getAppCode());
        agileDataLogEvent.setApplicationName(event.getAppName());
        agileDataLogEvent.setLogSaveSuccess("N");
        agileDataLogEvent.setReason("");
        agileDataLogEvent.setProductVersion(event.getProductVersion());
        agileDataLogService.saveAgileDataLog(agileDataLogEvent);
    }


    /**
     * 从SchemeData或事件中获取知识的场景编码
     *
     * @param event
     * @param data
     * @return
     */
    public String getKmCodeByEventOrSchemaData(AthenaMessageEvent event, Map<String, Object> data) {
        // The first scene in the event takes precedence over data's sceneCode; the scene entry is
        // read as a raw Map, so a first scene without sceneCode yields null rather than falling
        // back to data.
        if(CollectionUtils.isNotEmpty(event.getScenes())){
            return MapUtils.getString((Map) event.getScenes().get(0),"sceneCode");
        }
        return MapUtils.getString(data, "sceneCode");
    }

    /**
     * 根据消息类型筛选出往问题识别服务传的服务类型code
     * @param event
     * @return
     */
    public String getServiceNameByMessageType(AthenaMessageEvent event){
        String serviceName;
        // Switching on a String throws NullPointerException when the message type is null. Types
        // 0, 1, 3, 5, 6 and every unlisted value, such as "7", map to the DESIGNER code.
        switch (event.getMessageType()){
            case "0":
            case "1":
            case "3":
            case "5":
            case "6":
                serviceName = SchemaDataEnum.DESIGNER.getCode();
                break;
            case "2":
                serviceName = SchemaDataEnum.DEBUG.getCode();
                break;
            case "4":
                serviceName = SchemaDataEnum.PARAM.getCode();
                break;
            case "8":
                serviceName = SchemaDataEnum.MOCK.getCode();
                break;
            case "9":
                serviceName = SchemaDataEnum.SPECIAL.getCode();
                break;
            case "10":
                serviceName = SchemaDataEnum.SPECIAL_LITE.getCode();
                break;
            case "11":
                serviceName = SchemaDataEnum.METRIC_DEBUG.getCode();
                break;
            case "12":
                serviceName = SchemaDataEnum.PPT_ANALYZE.getCode();
                break;
            case "13":
                serviceName = SchemaDataEnum.PPT_GENERATE.getCode();
                break;
            case "14":
                serviceName = SchemaDataEnum.AUTODATA_REPORT.getCode();
                break;
            case "15":
                serviceName = SchemaDataEnum.AUTO_DATA_QUESTION.getCode();
                break;
            case "16":
                serviceName = SchemaDataEnum.AI_BOARD_QUESTION.getCode();
                break;
            case "17":
                serviceName = SchemaDataEnum.ATTRIBUTION_SUMMARY.getCode();
                break;
            default:
                serviceName = SchemaDataEnum.DESIGNER.getCode();
                break;
        }
        return serviceName;
    }

    /**
     * 根据不同情况获取sse路径
     * @param schemaEnum
     * @return
     */
    public String getSseSchemaUrl(String schemaEnum){
        String url = "";
        // Each code picks a path appended to adtEnvProperties.getChatBIUrl(); matching is
        // case-sensitive, so "ppt_analyze" falls to the default stream chat path. A null code
        // throws NullPointerException.
        switch (schemaEnum){
            case "debug":
            case "param":
            case "metric":
            case "metric_app":
            case "designer":
            case "mock":
            case "metric_debug":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/stream/chat";
                break;
            case "special":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/chat/demo";
                break;
            case "special_lite":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/chat/lite";
                break;
            case "ppt_Analyze":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/question/planning";
                break;
            case "ppt_Generate":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/ppt/genarate";
                break;
            case "autoData_report":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/report/create";
                break;
            case "auto_data_question":
                // auto_data_question yields the bare ChatBI base URL with no path appended.
                url = adtEnvProperties.getChatBIUrl() + "";
                break;
            case "ai_board_question":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/chart/plan";
                break;
            case "attribution_summary":
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/dataAttribution/report";
                break;
            default:
                url = adtEnvProperties.getChatBIUrl() + "/scrumbi/stream/chat";
                break;
        }

        return url;
    }

    /**
     * 根据querySchema返回的类型路由标识获取AGILE_DATA_QUESTION表里面service_type对应的编码数据
     * @param router
     * @return
     */
    public String getServiceNameByQuerySchema(String router){
        String serviceName;
        // Router values are matched case-sensitively; "dataFlow" and any unknown router both
        // resolve to DESIGNER. The router set differs from the message-type set, e.g. "dataset"
        // and "ppt_process" appear in this mapping only.
        switch (router){
            case "metric":
                serviceName = AgileDataEnum.METRIC.getCode();
                break;
            case "dataFlow":
                serviceName = AgileDataEnum.DESIGNER.getCode();
                break;
            case "mock":
                serviceName = AgileDataEnum.MOCK.getCode();
                break;
            case "special":
                serviceName = AgileDataEnum.SPECIAL.getCode();
                break;
            case "dataset":
                serviceName = AgileDataEnum.DATASET.getCode();
                break;
            case "ppt_Analyze":
                serviceName = AgileDataEnum.PPT_ANALYZE.getCode();
                break;
            case "ppt_process":
                serviceName = AgileDataEnum.PPT_PROCESS.getCode();
                break;
            case "autoData_report":
                serviceName = AgileDataEnum.AUTODATA_REPORT.getCode();
                break;
            case "ai_board_analyze":
                serviceName = AgileDataEnum.AI_BOARD_ANALYZE.getCode();
                break;
            case "ai_board_question":
                serviceName = AgileDataEnum.AI_BOARD_QUESTION.getCode();
                break;
            default:
                serviceName = AgileDataEnum.DESIGNER.getCode();
                break;
        }

        return serviceName;
    }

    /**
     * Same log shape as saveAbnormalLog, but type is fixed at 1 and success is stored exactly as
     * passed, with no override by message type.
     */
    public void saveAbnormal(AthenaMessageEvent event, String tipMessage, Integer success) {
        AgileDataLogEvent agileDataLogEvent = new AgileDataLogEvent();
        String question = event.getQuestion();
        String combinationQuestion = event.getCombinationQuestion();
        Long generateSerialNo = event.getGenerateSerialNo();
        if (StringUtils.isNotEmpty(event.getCombinationQuestion())) {
            question = combinationQuestion;
        }
        agileDataLogEvent.setQuestion(question);
        agileDataLogEvent.setGenerateSerialNo(generateSerialNo);
        agileDataLogEvent.setErrorAnswer(tipMessage);
        agileDataLogEvent.setAuthoredUser(event.getUser());
        agileDataLogEvent.setTerminal(event.getTerminal());
        agileDataLogEvent.setSuccess(success);
        agileDataLogEvent.setType(1);
        agileDataLogEvent.setAskTime(event.getAskTime());
        agileDataLogEvent.setAnswerTime(LocalDateTime.now());
        agileDataLogEvent.setAdeScencDTO(event.getAdeScencDTO());
        agileDataLogEvent.setPtxId(event.getPtxId());
        agileDataLogEvent.setSourceCode(event.getSourceCode());
        agileDataLogEvent.setSourceName(event.getSourceName());
        agileDataLogEvent.setApplicationCode(event.getAppCode());
        agileDataLogEvent.setApplicationName(event.getAppName());
        agileDataLogEvent.setLogSaveSuccess("N");
        agileDataLogEvent.setReason("");
        agileDataLogEvent.setProductVersion(event.getProductVersion());
        agileDataLogService.saveAgileDataLog(agileDataLogEvent);
    }

    /**
     * Builds the log event for a normal answer and passes it, together with the raw answer data,
     * to AgileDataLogService.saveQuestionData. The question argument is overridden by
     * combinationQuestion when that is non-empty, and the locale is taken from event.getLang().
     * Unlike the abnormal-log helpers, no success, type or error answer is set here.
     */
    public void saveQuestionData(Map<String, Object> data, AthenaMessageEvent event, String question, String combinationQuestion, Long generateSerialNo) {
        AgileDataLogEvent agileDataLogEvent = new AgileDataLogEvent();
        agileDataLogEvent.setAuthoredUser(event.getUser());
        if (StringUtils.isNotEmpty(combinationQuestion)) {
            question = combinationQuestion;
        }
        agileDataLogEvent.setQuestion(question);
        agileDataLogEvent.setGenerateSerialNo(generateSerialNo);
        agileDataLogEvent.setTerminal(event.getTerminal());
        agileDataLogEvent.setLocal(event.getLang());
        agileDataLogEvent.setAskTime(event.getAskTime());
        agileDataLogEvent.setAnswerTime(LocalDateTime.now());
        agileDataLogEvent.setAdeScencDTO(event.getAdeScencDTO());
        agileDataLogEvent.setPtxId(event.getPtxId());
        agileDataLogEvent.setSourceCode(event.getSourceCode());
        agileDataLogEvent.setSourceName(event.getSourceName());
        agileDataLogEvent.setApplicationCode(event.getAppCode());
        agileDataLogEvent.setApplicationName(event.getAppName());
        agileDataLogEvent.setLogSaveSuccess("N");
        agileDataLogEvent.setReason("");
        agileDataLogEvent.setProductVersion(event.getProductVersion());
        agileDataLogService.saveQuestionData(data, agileDataLogEvent);
    }

    /**
     * Writes an AgileDataLog row directly through the mapper, with success fixed at 2. It stores
     * event.getQuestion() even when a combined question exists, uses the ask time as create time,
     * and computes resSecTime from ask and answer times through DateUtils.
     */
    public void saveWarnQuestionData(AthenaMessageEvent event, String msg) {

        AgileDataLog agileDataLog = new AgileDataLog();

        agileDataLog.setUserId(event.getUser().getUserId());
        agileDataLog.setUserName(event.getUser().getUserName());
        agileDataLog.setTenantId(event.getUser().getTenantId());
        agileDataLog.setTenantName(event.getUser().getTenantName());
        agileDataLog.setTerminal(event.getTerminal());
        agileDataLog.setGenerateSerialNo(event.getGenerateSerialNo());
        agileDataLog.setQuestion(event.getQuestion());
        agileDataLog.setSuccess(2);
        agileDataLog.setSourceCode(event.getSourceCode());
        agileDataLog.setSourceName(event.getSourceName());
        agileDataLog.setLogSaveSuccess("N");
        agileDataLog.setErrorAnswer(msg);
        agileDataLog.setCreateTime(event.getAskTime());
        agileDataLog.setAnswerTime(LocalDateTime.now());
        agileDataLog.setResSecTime(DateUtils.calculateAndSetDuration(event.getAskTime(), agileDataLog.getAnswerTime()));
        agileDataLog.setProductVersion(event.getProductVersion());
        agileDataLogMapper.insert(agileDataLog);
    }

    /**
     * businessType is used as a message key resolved in the event's language. The log (type 1,
     * success 2, raised to 1 for message types 1, 3, 5, 10) is always saved first; the chat prompt
     * is sent only when isSendNana() is true.
     */
    public void sendMessageAndSaveLogByCost(AthenaMessageEvent event, String businessType) {
        Map<String, Object> msgBody = new HashMap<>();
        String warnStr = messageUtil.getMessageByLangName(businessType, event.getLang());
        msgBody.put("prompt", warnStr);
        saveAbnormalLog(event, warnStr, 1, 2);
        if (event.isSendNana()) {
            semcService.sendMessageToGpt(event, msgBody);
        }
    }

    /**
     * 构建分类名称表，用于后续表分类和表筛选功能使用
     * @param event
     * @param response
     */
    public void saveBuiltClassifications(AthenaMessageEvent event, Map<String, Object> response) {
        // The response is walked data, then context, then bizParams; any missing level returns
        // without writing anything.
        Map<String, Object> snapshot = MapUtils.getMap(response, "data");
        if(snapshot == null) {
            return;
        }
        Map<String, Object> contextMap = MapUtils.getMap(snapshot, "context");
        if(contextMap == null) {
            return;
        }
        Map<String, Object> bizParams = MapUtils.getMap(contextMap, "bizParams");
        if(bizParams == null) {
            return;
        }
        // A non-null builtClassifications value must be a list of maps or the cast fails.
        List<Map<String, Object>> classifications = Objects.isNull(bizParams.get("builtClassifications")) ? new ArrayList<>():(List<Map<String, Object>>)bizParams.get("builtClassifications");
        if(CollectionUtils.isNotEmpty(classifications)){
            // Each entry becomes one row; sort is its 1-based position, so entries [A, B] get sort
            // 1 and 2. name and code pass through String.valueOf, so a missing key is stored as
            // the text "null". All rows share the event serial number as messageId and the user's
            // id and tenant.
            for(int i=0;i<classifications.size();i++){
                AgileDataClassifications agileDataClassifications = new AgileDataClassifications();
                agileDataClassifications.setClassName(String.valueOf(classifications.get(i).get("name")));
                agileDataClassifications.setClassCode(String.valueOf(classifications.get(i).get("code")));
                agileDataClassifications.setCreateDate(new Date());
                agileDataClassifications.setMessageId(event.getGenerateSerialNo());
                agileDataClassifications.setUserId(event.getUser().getUserId());
                agileDataClassifications.setTenantId(event.getUser().getTenantId());
                agileDataClassifications.setSort(i+1);
                agileDataClassificationsService.insert(agileDataClassifications, event.getUser());
            }
        }
    }
    /**
     * 多条件下判断是否进入拦截逻辑
     * 1.dataProcessAction 数据加工行为
     * 2.interceptSize 截取条数
     *
     * @param data
     * @return
     */
    public Pair<Boolean, Integer> isDataProcessAction(Map<String, Object> data) {
        // Round-trips the map through JSON to read it as SnapShotDTO. Only dataProcessAction equal
        // to "interception" together with a non-null interceptSize gives true with that size:
        // bizParams with action "interception" and interceptSize 50 gives (true, 50), the same
        // without interceptSize gives (false, 0). Any missing level also gives (false, 0).
        SnapShotDTO snapShotDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(data), SnapShotDTO.class);
        if(Objects.nonNull(snapShotDTO) && Objects.nonNull(snapShotDTO.getContext()) && Objects.nonNull(snapShotDTO.getContext().getBizParams())
                && StringUtils.isNotEmpty(snapShotDTO.getContext().getBizParams().getDataProcessAction()) && "interception".equals(snapShotDTO.getContext().getBizParams().getDataProcessAction())
                && Objects.nonNull(snapShotDTO.getContext().getBizParams().getInterceptSize())){
            return Pair.of(true, snapShotDTO.getContext().getBizParams().getInterceptSize());
        }
        return Pair.of(false, 0);
    }

    /**
     * 取数会话后续因子分析并推送sse消息
     *
     * @param event 以请求的事件
     * @param param 请求ADE 的参数 提问的问题
     * @param state 线程状态 判断是否停止回答
     * @param returnResultLatch 发送sse消息线程锁
     */
    public void getEssentialFactorAndSendSseMessage(AthenaMessageEvent event, Map<String, Object> param, AtomicBoolean state, CountDownLatch returnResultLatch) {
        // Non-SSE events skip factor analysis but still release the latch, so the waiting thread
        // does not block.
        if(!event.isSseMessage()){
            returnResultLatch.countDown();
            return;
        }
        //sse问题请求版本号
        String sseProductVersion = event.getSseProductVersion();
        try {
            //获取因子分析结果
            Map<String, Object> response = adeService.getEssentialFactor(event, param);
            // Failure is judged by the msg key, while the streamed text is later read from data.
            // On failure a fail close message and then the snapshot-start message are sent before
            // the latch is released.
            if (response == null || Objects.isNull(response.get("msg"))) {
                EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageClose("tool_response", event.getSseCallId(),"fail");
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), toolResponse);
                sendSseGetSnapshotMessage(event);
                returnResultLatch.countDown();
                return;
            }

            //V1 版本问题的请求 sse 返回报文
            if("V1".equals(sseProductVersion)){
                essentialFactorSendByV1(event, response, returnResultLatch, state);
                return;
            }
            //V2 版本问题的请求 sse 返回报文
            essentialFactorSendByV2(event, response, returnResultLatch, state);
        } catch (Exception e) {
            // Errors from the ADE call or the senders are logged and the latch is released; the
            // interrupt flag is restored only when the exception is an InterruptedException.
            log.error("ade message getEssentialFactor error: {}", e.getMessage());
            returnResultLatch.countDown();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * V1 版本问题的sse 返回报文
     * @param event
     * @param response
     * @param returnResultLatch
     * @param state
     */
    private void essentialFactorSendByV1(AthenaMessageEvent event,Map<String, Object> response, CountDownLatch returnResultLatch,AtomicBoolean state){
        // Streams response.data one character per MESSAGE_DELTA event, then sends a success close
        // and the snapshot-start message. A text of "abc" produces deltas "a", "b" and "c" about
        // 30 ms apart, with the close after the third. An empty text sends a fail close instead.
        try {
            SseEmitter sseEmitter = event.getSseEmitter();
            Object msg = response.get("data");
            String msgStr = String.valueOf(msg);
            String[] answerSplit = msgStr.split("");
            if (StringUtils.isEmpty(msgStr)) {
                EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageClose("tool_response", event.getSseCallId(),"fail");
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                sendSseGetSnapshotMessage(event);
                returnResultLatch.countDown();
                return;
            }
            for (int i = 0; i < msgStr.length(); i++) {
                // state true means another thread asked to stop: the rest of the text from
                // position i goes out as one delta, so stopping at i = 1 of "abc" sends "bc",
                // followed by the success close, the snapshot message and the latch release.
                if (state.get()) {
                    EventData.EventMessage msgSub = EventData.EventMessage.builderMessage("function_answer", msgStr.substring(i), event.getSseCallId());
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, msgSub);
                    EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageClose("tool_response", event.getSseCallId(),"success");
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                    sendSseGetSnapshotMessage(event);
                    returnResultLatch.countDown();
                    return;
                }
                // The 30 ms pause per character produces the typing effect. An interrupt here
                // lands in the catch below, which counts down the latch and exits.
                Thread.sleep(30);
                EventData.EventMessage msgSplit = EventData.EventMessage.builderMessage("function_answer", answerSplit[i], event.getSseCallId());
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, msgSplit);
                // After the last character the stream is closed with success and the latch is
                // released; the loop then ends on its own.
                if(i==msgStr.length()-1){
                    EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageClose("tool_response", event.getSseCallId(),"success");
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                    sendSseGetSnapshotMessage(event);
                    returnResultLatch.countDown();
                }
            }
        }catch (Exception e){
            // Any failure releases the latch and sets the current thread's interrupt flag,
            // whatever the exception type.
            log.error("ade message getEssentialFactor error: {}", e.getMessage());
            returnResultLatch.countDown();
            Thread.currentThread().interrupt();
        }

    }

    /**
     * 最新版本问题的sse 返回报文
     * @param event
     * @param response
     * @param returnResultLatch
     * @param state
     */
    private void essentialFactorSendByV2(AthenaMessageEvent event, Map<String, Object> response, CountDownLatch returnResultLatch, AtomicBoolean state){
        // Same character-by-character stream, pacing and stop handling as the V1 sender, but every
        // delta and close message is built with the V2 builders.
        try {
            SseEmitter sseEmitter = event.getSseEmitter();
            Object msg = response.get("data");
            String msgStr = String.valueOf(msg);
            String[] answerSplit = msgStr.split("");
            if (StringUtils.isEmpty(msgStr)) {
                EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageCloseV2("tool_response", event.getSseCallId(),"fail");
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                sendSseGetSnapshotMessage(event);
                returnResultLatch.countDown();
                return;
            }
            for (int i = 0; i < msgStr.length(); i++) {
                if (state.get()) {
                    EventData.EventMessage msgSub = EventData.EventMessage.builderMessageV2("function_answer", msgStr.substring(i), event.getSseCallId());
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, msgSub);
                    EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageCloseV2("tool_response", event.getSseCallId(),"success");
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                    sendSseGetSnapshotMessage(event);
                    returnResultLatch.countDown();
                    return;
                }
                Thread.sleep(30);
                EventData.EventMessage msgSplit = EventData.EventMessage.builderMessageV2("function_answer", answerSplit[i], event.getSseCallId());
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, msgSplit);
                if(i==msgStr.length()-1){
                    EventData.EventMessage toolResponse = EventData.EventMessage.builderMessageCloseV2("tool_response", event.getSseCallId(),"success");
                    sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), sseEmitter, toolResponse);
                    sendSseGetSnapshotMessage(event);
                    returnResultLatch.countDown();
                }
            }
        }catch (Exception e){
            log.error("ade message getEssentialFactor error: {}", e.getMessage());
            returnResultLatch.countDown();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 发送取数会话开始消息
     * @param event
     */
    public void sendSseGetSnapshotMessage(AthenaMessageEvent event){
        log.info("send 取数会话开始");
        Map<String, Object> messageObj = new HashMap<>();
        String messageTitle = messageUtil.getMessageByLangNameWithFormat("message.sse.getSnapshotMessage", event.getLang());
        messageObj.put("name", messageTitle);
        messageObj.put("arguments ", new HashMap<>());
        EventData.EventMessage eventMessage;
        // V1 clients receive a function_call whose payload is a map holding the localized title
        // under name plus an empty arguments map; other versions receive the title string through
        // the V2 builder. Both go out as MESSAGE_COMPLETED events.
        if ("V1".equals(event.getSseProductVersion())) {
            eventMessage = EventData.EventMessage.builderNewEventMessage("function_call", messageObj, event);
        }else{
            eventMessage = EventData.EventMessage.builderNewEventMessageV2("function_call", messageTitle, event);
        }
        sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), eventMessage);
    }

    /**
     * 封装对外数据返回对象
     * @param sendEvent
     * @param sseEmitter
     * @param eventMessage
     */
    public void sendEventDataMessage(String sendEvent,SseEmitter sseEmitter, EventData.EventMessage eventMessage) {
        // With a null emitter the event is built but dropped without error, so callers can send
        // without first checking for an SSE connection.
        EventData eventData = new EventData(sendEvent, eventMessage);
        if (Objects.nonNull(sseEmitter)) {
            SseEmitterUtils.send(sseEmitter, eventData);
        }
    }

    /**
     * 检查用户是否具备专属版本的sse问题权限
     * @param event
     * @param messageType
     * @return
     */
    public boolean checkUserAppPermission(AthenaMessageEvent event, String messageType) {
        //判断是否是asada 应用
        if(!"asada".equals(event.getAsaCode())){
            return false;
        }
        //识别加工模块和专属库列表可访问 不进入权限判断
        if(SchemaDataEnum.SPECIAL.getCode().equals(messageType) || SchemaDataEnum.SPECIAL_LITE.getCode().equals(messageType)) {
            return false;
        }
        // Returns true only for the asada app, a message type other than special or special_lite,
        // and an empty or null purchase list from the knowledge service, queried with 1 and the
        // user's token, tenant and id; every other case returns false.
        String token = event.getUser().getToken();
        String tenantId = event.getUser().getTenantId();
        String userId = event.getUser().getUserId();
        List<KMPurchaseModelResDTO> apps = kmService.queryKmPurchaseList(
                1, token, tenantId, userId
        );
        return CollectionUtils.isEmpty(apps);
    }

    /**
     * 根据版本配置参数
     * @param responseData
     * @param event
     * @return
     */
    public Map<String, Object> parameterBasedOnVersion(QuerySchemaResDTO responseData, AthenaMessageEvent event) {
        //版本号
        String productVersion = event.getProductVersion();

        //metric
        QuerySchemaMetricDTO metric = responseData.getData().getMetric();

        //dateset
        QuerySchemaDatasetDTO dataset = responseData.getData().getDataset();

        //请求ADE 需根据不同版本封装不用参数
        if ("V1".equals(productVersion)) {
            //当querySchema 有返回指标 根据metric组装数据
            if(Objects.nonNull(metric)){
                // For V1 the metric request is built when querySchema returned a metric, otherwise
                // the dataset request. responseData.getData() must be non-null, since both parts
                // are read before the version check.
                return CommonUtil.convertObjectToMap(AdeMetricReqDTO.BuildMetricAdeReq(event, metric));
            }

            //当querySchema 无返回指标 根据dataset组装数据
            return CommonUtil.convertObjectToMap(AdeDatasetReqDTO.BuildDatasetAdeReq(event ,dataset));
        }

        //最新版本直接根据dataset组装数据
        if ("V2".equals(productVersion)) {
            // V2 ignores any metric. Any other version, including null, falls through to the
            // metric builder even when metric is null.
            return CommonUtil.convertObjectToMap(AdeDatasetReqDTO.BuildDatasetAdeReq(event ,dataset));
        }

        //默认根据metric组装数据
        return CommonUtil.convertObjectToMap(AdeMetricReqDTO.BuildMetricAdeReq(event, metric));
    }

    /**
     * 设置是否需要自动生成摘要内容
     *
     * @param response 问题请求返回值
     * @param event 事件
     */
    public void setDataSummary(Map<String, Object> response, AthenaMessageEvent event){
        //请求返回值 反序列化
        SnapShotDTO snapShotDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(response), SnapShotDTO.class);

        //是否需要生成摘要内容标识位
        Boolean exceedSummarizeSize = snapShotDTO.getContext().getBizParams().getExceedSummarizeSize();

        //当标识位不为空 放入事件中由后续环节决定是否需要定向选择模板
        if (Objects.nonNull(exceedSummarizeSize)) {
            // The whole response, not its data entry, is deserialized, and context and bizParams
            // must both be present or the getter chain throws NullPointerException; a null flag
            // leaves the event's current value unchanged.
            event.setExceedSummarizeSize(exceedSummarizeSize);
        }
    }

    /**
     * 请求返回结果执行分步分析
     * @param event
     * @param response
     */
    public void executeStepAnalysis(AthenaMessageEvent event, Map<String, Object> response){
        // Reads data.context.stepAnalysis. MapUtils returns null for a missing data or context,
        // and contextMap.get then throws, so callers must pass a response with that shape; a
        // present step value must be a collection of maps.
        List<Map<String,Object>> steps = Lists.newArrayList();
        Map<String, Object> contextMap = MapUtils.getMap(MapUtils.getMap(response, "data"), "context");
        Object step = contextMap.get("stepAnalysis");
        if(Objects.nonNull(step)){
            steps.addAll((Collection<? extends Map<String, Object>>) step);
        }

        // An empty or absent step list submits nothing; otherwise all steps go to the echo service
        // in one request under the user's token and tenant.
        if(CollectionUtils.isNotEmpty(steps)){
            echoService.echoMongodbSubmit(EchoSubmitReq.builderStepAnalysis(event,steps),event.getUser().getToken(),event.getUser().getTenantId());
        }
    }

    public void setDataScreening(AthenaMessageEvent event, Map<String, Object> response){
        // Null-safe counterpart of executeStepAnalysis for stepFilterAnalysis: a missing data or
        // context, a non-list value or an empty list submits nothing, and a non-empty list goes to
        // the echo service as one step-filter request.
        Map<String, Object> contextMap = MapUtils.getMap(MapUtils.getMap(response, "data"), "context");
        Optional.ofNullable(contextMap)
                .map(ctx -> ctx.get("stepFilterAnalysis"))
                .filter(obj -> obj instanceof List)
                .map(obj -> (List<Map<String, Object>>) obj)
                .filter(CollectionUtils::isNotEmpty)
                .ifPresent(steps -> echoService.echoMongodbSubmit(
                        EchoSubmitReq.builderStepFilterAnalysis(event, steps),
                        event.getUser().getToken(),
                        event.getUser().getTenantId()
                ));
    }

    /**
     * 创建问题请求事件对象
     *
     * @param appCode
     * @param question
     * @param datasetIds
     * @param user
     * @return
     */
    public AthenaMessageEvent initEvent(String appCode, String question, List<String> datasetIds, AuthoredUser user) {
        // Builds a raw message map in the shape of an incoming Athena message: msgExt holds the
        // question as msg, the app code, probe false and the dataset ids, and msgBody holds the
        // question as text. It is converted to AthenaMessageDTO, the app code is also set on the
        // DTO itself, and the inherited init builds the event with a null first argument.
        Map<String,Object> athenaMessage = new HashMap<>();
        Map<String,Object> extData = new HashMap<>();
        extData.put("msg",question);
        extData.put("asaCode",appCode);
        extData.put("probe", false);
        extData.put("datasetIdList",datasetIds);
        athenaMessage.put("msgExt",extData);
        Map<String,Object> msgBody = new HashMap<>();
        msgBody.put("text",question);
        athenaMessage.put("msgBody",msgBody);
        AthenaMessageDTO athenaMessageDTO = CommonUtil.mapToObject(athenaMessage, AthenaMessageDTO.class);
        athenaMessageDTO.setAppCode(appCode);
        return init(null, athenaMessageDTO, user);
    }
    public void updatePPTDataByError(AthenaMessageEvent event,Map<String,Object> processStreamData,Map<String,Object> errorQueryData) {
        AgileDataFileDTO agileDataFileDTO = new AgileDataFileDTO();
        // msgExt must hold pptMessageId and pptQuestionId whose text parses as a long; a missing
        // key throws NullPointerException and non-numeric text throws NumberFormatException.
        agileDataFileDTO.setMessageId(Long.valueOf(event.getMsgExt().get("pptMessageId").toString()));
        List<AgileDataFileDTO.AgileDataFileQuestionDTO> questionDTOS = new ArrayList<>();
        AgileDataFileDTO.AgileDataFileQuestionDTO questionDTO = new AgileDataFileDTO.AgileDataFileQuestionDTO();
        questionDTO.setQuestionId(Long.valueOf(event.getMsgExt().get("pptQuestionId").toString()));
        // Analyze status 1 is recorded with this event's serial number as the analyze message id.
        questionDTO.setAnalyzeStatus(1);
        questionDTO.setAnalyzeMessageId(event.getGenerateSerialNo());
        AgileDataFileDTO.AgileDataFileAnalyzeDTO analyzeDTO = new AgileDataFileDTO.AgileDataFileAnalyzeDTO();
        // With stream data, it is deserialized into the analyze DTO and errorQueryData replaces
        // its queryData only when non-empty; without stream data, an empty DTO carries
        // errorQueryData as is, even when null or empty.
        if(MapUtils.isNotEmpty(processStreamData)) {
            analyzeDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(processStreamData), AgileDataFileDTO.AgileDataFileAnalyzeDTO.class);
            if(MapUtils.isNotEmpty(errorQueryData)) {
                analyzeDTO.setQueryData(errorQueryData);
            }
            questionDTO.setAnalyzeResult(analyzeDTO);
        } else {
            analyzeDTO.setQueryData(errorQueryData);
            questionDTO.setAnalyzeResult(analyzeDTO);
        }
        questionDTOS.add(questionDTO);
        agileDataFileDTO.setQuestionInfo(questionDTOS);
        log.info("更新ppt执行步骤和状态入参 eventQuestionId :{},: data:{}", event.getGenerateSerialNo(), JsonUtils.objectToString(agileDataFileDTO));
        // The one question entry is sent in a single update to the echo service under the user's
        // token and tenant.
        echoService.updateAgileDataFile(agileDataFileDTO, event.getUser().getToken(), event.getUser().getTenantId());
    }

    public void updateAIBoardDataByError(AthenaMessageEvent event,Map<String,Object> processStreamData,Map<String,Object> errorQueryData) {
        AIBoardDTO aiBoardDTO = new AIBoardDTO();
        // Mirrors updatePPTDataByError for AI boards: aiBoardMessageId and aiBoardQuestionId from
        // msgExt must parse as longs, status 1 and this event's serial number are recorded, and
        // the same stream-data and errorQueryData merge rules apply.
        aiBoardDTO.setMessageId(Long.valueOf(event.getMsgExt().get("aiBoardMessageId").toString()));
        List<AIBoardDTO.AIBoardQuestionDTO> questionDTOS = new ArrayList<>();
        AIBoardDTO.AIBoardQuestionDTO questionDTO = new AIBoardDTO.AIBoardQuestionDTO();
        questionDTO.setQuestionId(Long.valueOf(event.getMsgExt().get("aiBoardQuestionId").toString()));
        questionDTO.setAnalyzeStatus(1);
        questionDTO.setAnalyzeMessageId(event.getGenerateSerialNo());
        AIBoardDTO.AIBoardAnalyzeDTO analyzeDTO = new AIBoardDTO.AIBoardAnalyzeDTO();
        if(MapUtils.isNotEmpty(processStreamData)) {
            analyzeDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(processStreamData), AIBoardDTO.AIBoardAnalyzeDTO.class);
            if(MapUtils.isNotEmpty(errorQueryData)) {
                analyzeDTO.setQueryData(errorQueryData);
            }
            questionDTO.setAnalyzeResult(analyzeDTO);
        } else {
            analyzeDTO.setQueryData(errorQueryData);
            questionDTO.setAnalyzeResult(analyzeDTO);
        }
        questionDTOS.add(questionDTO);
        aiBoardDTO.setQuestionInfo(questionDTOS);
        log.info("更新对话看板执行步骤和状态入参 eventQuestionId :{},: data:{}", event.getGenerateSerialNo(), JsonUtils.objectToString(aiBoardDTO));
        // The single-question update is sent through echoService.updateAIBoard with the user's
        // token and tenant.
        echoService.updateAIBoard(aiBoardDTO, event.getUser().getToken(), event.getUser().getTenantId());
    }
}
