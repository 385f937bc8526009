/*
 * Turns an incoming MQ message or chat request, together with the authenticated user, into an
 * AthenaMessageEvent for later processing. init is the entry point and fills the event in order:
 * user and language, then trace id, message body and serial number, then run mode and assistant
 * code, then flags and product versions from the ext map and the tenant config, then the schema
 * request, and finally the source chosen from the run mode. Each step reads what earlier steps
 * wrote on the event, so the order matters. assemblyVersionInitEvent reshapes an assistant chat
 * request into the MQ message form before calling init, and checkUserScene checks requested codes
 * against the tenant's scene and metric codes.
 */
package com.drarenor.athena.adt.domain.report.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.constant.AgileDataSourceEnum;
import com.drarenor.athena.adt.agileReport.constant.AthenaMessageEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AthenaMessageDTO;
import com.drarenor.athena.adt.agileReport.dao.AgileDataConfigMapper;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneCommonDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneUserCommonDTO;
import com.drarenor.athena.adt.domain.dto.km.AgileDataQueryDataConfig;
import com.drarenor.athena.adt.domain.dto.km.KMDatasetCommandIntentionsResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.knowledge.KmService;
import com.drarenor.athena.adt.domain.po.AgileDataConfig;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 匹配处理事件信息
 */
public abstract class AbsAgileEventProcess {

    /**
     * log
     */
    private static final Logger log = LoggerFactory.getLogger(AbsAgileEventProcess.class);



    /**
     * IAM client, called only when the message carries no language for the user.
     */
    @Autowired
    private UserService userService;

    /**
     * Reads the tenant's agile data service setting in getAgileDataByUserConfig.
     */
    @Resource
    private AgileDataConfigMapper agileDataConfigMapper;

    /**
     * Knowledge service queried for the assistant type, the assistant data config and the tenant's
     * scene codes.
     */
    @Autowired
    private KmService kmService;
    /**
     * 标准 编排知识库
     */
    private static final String DESIGNER = "designer";

    /**
     * 指标发布 UI 指标平台服务
     */
    private static final String METRIC = "metric";

    /**
     * With DESIGNER and METRIC, these are the only service names getAgileDataByUserConfig accepts
     * from the config table; any other stored type falls back to DESIGNER.
     */
    private static final String SPECIAL = "special";
    private static final String SPECIAL_LITE = "special_lite";

    private static final String TENANT_ID = "tenant_id";


    /**
     * 初始化获取分析参数
     *
     * @param request        http请求
     * @param athenaMessageDTO MQ入参
     * @return AthenaMessageEvent 事件信息
     */
    public AthenaMessageEvent init(HttpServletRequest request, AthenaMessageDTO athenaMessageDTO, AuthoredUser user) {
        // The event is created before the try so that a partly filled event is still returned when
        // a step throws.
        AthenaMessageEvent event = new AthenaMessageEvent();
        // The steps run in a fixed order. User and language come first because later
        // knowledge-service calls read event.getUser() and getLang(). initEventInfo must precede
        // getMessageType and initEventMsgExt because they read the skill type, question, ext map
        // and serial number it sets. initSchemaReq must follow initEventMsgExt because it copies
        // the versions, dataset ids and probe flag set there.
        try {
            // 初始化用户信息
            this.initUserInfo(request, athenaMessageDTO, event, user);
            // 初始化基础信息，MDC, 请求入参
            this.initEventInfo(athenaMessageDTO, event);

            //判断运行模式
            event.setMessageType(this.getMessageType(event, user));
            this.analyzeAsaCode(athenaMessageDTO, event);

            //对象类型映射参数 初始化
            this.initEventMsgExt(event, athenaMessageDTO);

            //构建SchemaReqDTO信息
            this.initSchemaReq(event, athenaMessageDTO);
            // Must follow getMessageType, since the source is derived from the message type
            // already on the event.
            this.setSourceDataByMessageType(event);
        } catch (Exception e) {
            // An exception from any step above is only logged with the ADT_901_0101 code; the
            // event is still returned, filled up to the failing step.
            LogUtils.buildAgileLog("adt", "layeredQuestion",
                    TroubleToolCodeEnum.ADT_901_0101.getErrCode(), JsonUtils.objectToString(athenaMessageDTO),
                    TroubleToolCodeEnum.ADT_901_0101.getErrMsg(), TroubleToolCodeEnum.ADT_901_0101.getSuggestion());
        }

        // Runs after a success and after a caught failure alike, recording the input and the
        // resulting event.
        LogUtils.buildAgileLog("adt", "layeredQuestion", "1",
                JsonUtils.objectToString(athenaMessageDTO),
                JsonUtils.objectToString(event), "");
        return event;
    }

    private void initSchemaReq(AthenaMessageEvent event, AthenaMessageDTO athenaMessageDTO) {
        // Starts from the builder's view of the event, then copies the request ids from the DTO
        // and the values computed earlier in init.
        QuerySchemaReqDTO querySchemaReqDTO = QuerySchemaReqDTO.builderSchemaReq(event);
        querySchemaReqDTO.setMetricIdList(athenaMessageDTO.getIntentCode());
        querySchemaReqDTO.setCombinationMsg(athenaMessageDTO.getCombinationMsg());
        querySchemaReqDTO.setProductVersion(event.getProductVersion());
        querySchemaReqDTO.setDatasetIdList(event.getDatasetIdList());
        querySchemaReqDTO.setProbe(event.getProbe());
        querySchemaReqDTO.setMultiDialogue(event.getProbe());
        querySchemaReqDTO.setAppCode(athenaMessageDTO.getAppCode());
        querySchemaReqDTO.setMessageId4Ania(athenaMessageDTO.getMessageId());
        querySchemaReqDTO.setSectionId(athenaMessageDTO.getSectionId());
        querySchemaReqDTO.setConversationId(athenaMessageDTO.getConversationId());
        // The app version takes the SSE product version, which can differ from productVersion,
        // e.g. V1 product with V2 SSE for a free dataset assistant.
        querySchemaReqDTO.setAppVersion(event.getSseProductVersion());
        event.setQuerySchemaReqDTO(querySchemaReqDTO);
    }

    /**
     * 初始化消息信息
     * @param event
     * @param athenaMessageDTO
     */
    private void initEventMsgExt(AthenaMessageEvent event, AthenaMessageDTO athenaMessageDTO) {
        // Everything below runs only when the message has an ext map; without one, the session,
        // debug, dataset, probe, product versions and tenant config are not set here.
        if (Objects.nonNull(event.getMsgExt())) {
            //设置sessionId
            String sessionId = Objects.nonNull(athenaMessageDTO.getMsgExt().get("sessionId")) ? athenaMessageDTO.getMsgExt().get("sessionId").toString() : null;

            //sessionId可以为空
            event.setSessionId(sessionId);
            // The session id is mirrored into the event, the message body and the ext map, so the
            // body map must be non-null here.
            event.getMsgBody().put("sessionId", sessionId);

            //设置告警信息
            event.getMsgExt().put("isAlarm",false);

            //messageId
            event.getMsgExt().put("messageId", event.getGenerateSerialNo());
            //设置sessionId
            event.getMsgExt().put("sessionId", sessionId);
            // A sceneCode key turns on scene debugging. String.valueOf turns a null value into the
            // text null, so a key present with a null value also sets debug; only an empty string
            // leaves it off.
            if (event.getMsgExt() != null && event.getMsgExt().containsKey("sceneCode")) {
                if (StringUtils.isNotEmpty(String.valueOf(event.getMsgExt().get("sceneCode")))) {
                    // 场景调试模式
                    event.setDebug(true);
                }
            }

            //undeleteTable 会话不可删除信息
            Object undeleteTable = athenaMessageDTO.getMsgExt().get("undeletable");
            // A missing value means false. A value that is not a Boolean makes the cast throw;
            // init catches that, and the rest of this method is skipped.
            event.setUndeletable(Objects.nonNull(undeleteTable) ? (Boolean)undeleteTable : false);

            //获取当前会话的产品版本信息
            getProductVersionByAppCode(athenaMessageDTO.getAppCode(), event);

            //获取数据集
            Object datasetIdList =  (athenaMessageDTO.getMsgExt().get("datasetIdList"));
            // A missing entry becomes an empty list; the unchecked cast does not verify that the
            // elements are strings.
            event.setDatasetIdList(datasetIdList != null ? (List<String>) datasetIdList : new ArrayList<>());

            // 获取探针话题类型信息
            Object probe = event.getMsgExt().get("probe");
            event.setProbe(probe != null ? (boolean) probe : false);
            //智能看板的字段传过来是 dataBoardProbe
            Object dataBoardProbe = event.getMsgExt().get("dataBoardProbe");
            // When the dashboard sends dataBoardProbe it overrides probe, e.g. probe true with
            // dataBoardProbe false gives false.
            if (dataBoardProbe != null) {
                event.setProbe((Boolean) dataBoardProbe);
            }

            //ania多轮追问
            String conversationMode = Objects.nonNull(event.getMsgBody().get("conversationMode")) ? String.valueOf(event.getMsgBody().get("conversationMode")) : "";
            // Read from the message body, not the ext map; a missing value gives an empty string.
            event.setConversationMode(conversationMode);

            String appCode = athenaMessageDTO.getAppCode();
            // An empty app code on the DTO falls back to applicationCode from the ext map, or else
            // an empty string, before the data config lookup.
            if(StringUtils.isEmpty(appCode)){
                appCode = Objects.nonNull(event.getMsgExt().get("applicationCode")) ? String.valueOf(event.getMsgExt().get("applicationCode")) : "";
            }

            //查询智能体配置
            AgileDataQueryDataConfig agileDataQueryDataConfig = this.kmService.queryDataConfig(event.getUser(), appCode, event.getLang());
            // The tenant config is set only when the knowledge service returns a config; otherwise
            // the event's tenant config is not touched.
            if(agileDataQueryDataConfig != null){
                AthenaMessageEvent.TenantConfig tenantConfig = new AthenaMessageEvent.TenantConfig();
                tenantConfig.setEnableDataInsights(agileDataQueryDataConfig.getEnableDataInsights());
                tenantConfig.setEnableDataRecommend(agileDataQueryDataConfig.getEnableDataRecommend());
                tenantConfig.setEnableDataSearch(agileDataQueryDataConfig.getEnableDataSearch());
                event.setTenantConfig(tenantConfig);
            }
        }
    }

    /**
     * 根据智能体获取产品版本信息
     */
    public void getProductVersionByAppCode(String appCode, AthenaMessageEvent event){
        //默认老版本
        event.setProductVersion("V1");
        // Both versions start at V1, so an empty app code or an unmatched assistant type keeps the
        // old path.
        event.setSseProductVersion("V1");

        if(StringUtils.isEmpty(appCode)){
            return;
        }
        KMDatasetCommandIntentionsResDTO cIData = this.kmService.dataSetCommandIntentions(event.getUser(), appCode, "");
        // A null response or a null appType keeps V1/V1; the check also prevents unboxing a null
        // appType into an int.
        if(!Objects.isNull(cIData) && !Objects.isNull(cIData.getAppType())){
            int appType = cIData.getAppType();
            String appSystem = cIData.getAppSystem();
            // Worked cases: appType 12 gives V2/V2 and records the assistant name; appType 6 with
            // the dataset system code gives a V1 product and V2 SSE; any other combination, such
            // as 6 with another system, keeps V1/V1.
            if(12 == appType){
                event.setAppName(cIData.getName());
                //新智能体都改为走新接口
                event.setProductVersion("V2");
                event.setSseProductVersion("V2");
            }else if(6 == appType
                    && AgileDataEnum.DATASET.getCode().equals(appSystem)){
                //自由数据集：产品版本保持V1，sseProductVersion改成V2
                event.setProductVersion("V1");
                event.setSseProductVersion("V2");
            }
        }
    }

    /**
     * 设置初始化信息，MDC, 请求入参
     *
     * @param athenaMessageDTO MQ入参
     * @param event          事件信息
     */
    private void initEventInfo(AthenaMessageDTO athenaMessageDTO, AthenaMessageEvent event) {

        // 设置返回结果
        event.setAnswerResult(1);
        // 设置自动发散提问为true
        event.setSendNana(true);

        // 获取到traceId为空，生成traceId
        String ptxId = JaMDC.get("PtxId");
        // A trace id already in JaMDC is reused; only an empty one leads to a new id being created
        // and stored there.
        if(StringUtils.isEmpty(ptxId)){
            ptxId = JaMDC.createTraceId();
            JaMDC.put(ptxId);
        }

        // 设置MDC参数
        MDC.put("traceId", ptxId);
        // The same id goes into SLF4J's MDC under both traceId and PtxId, so log lines from this
        // thread carry it.
        MDC.put("PtxId", ptxId);
        log.info("initMdc put init : {},mdc get ptxId :{}",ptxId,MDC.get("PtxId"));

        // 设置事件信息
        event.setPtxId(ptxId);
        event.setMsgBody(athenaMessageDTO.getMsgBody());
        event.setMsgExt(athenaMessageDTO.getMsgExt());
        event.setAskTime(LocalDateTime.now());
        //分布式ID生成流水号
        Long generateSerialNo = SnowflakeIdWorker.getInstance().newId();
        // The question comes from the body's text key; MapUtils returns null when the body or the
        // key is missing, so the question may be null.
        String question = MapUtils.getString(event.getMsgBody(), "text");
        event.setQuestion(question);
        String skillType = MapUtils.getString(athenaMessageDTO.getMsgExt(), "agileDataSkillType");
        event.setSkillType(skillType);

        //设置流水号
        event.setGenerateSerialNo(generateSerialNo);

        // Logs the serial number with a fixed prefix so that one request can be found by that id.
        log.info("agiledata_adt_"+generateSerialNo);
    }


    /**
     * 初始化用户信息
     *
     * @param request        http请求
     * @param athenaMessageDTO MQ入参
     * @param event          事件信息
     */
    private void initUserInfo(HttpServletRequest request, AthenaMessageDTO athenaMessageDTO,
                                     AthenaMessageEvent event, AuthoredUser user) {

        // 构建mq请求用户信息
        AuthoredUser adtUser = this.setMqUserInfoByAthena(athenaMessageDTO.getMsgExt(), user);

        // 设置用户场景信息
        String clientAgent = this.getClientAgent(request, athenaMessageDTO.getMsgExt());
        List<String> terminalList = getTerminalList(clientAgent);
        // The scene is built from the caller's user, not from the copy that may carry ids taken
        // from the ext map.
        SceneDTO sceneDTO = this.builderSceneDTO(user, terminalList);

        // 获取用户多语言信息
        String userLangName = this.getUserLangByParam(athenaMessageDTO.getMsgExt());
        // 多语言传递为空值，从iam取
        if (StringUtils.isEmpty(userLangName)) {
            // Reached only when the ext map has no language or an empty one; the lookup uses
            // adtUser's id, which the ext map may have overridden, with its tenant and token.
            userLangName = this.userService.getUserLangNameByUserId(adtUser.getUserId(), adtUser.getTenantId(), adtUser.getToken());
            LogDto logDto = new LogDto("未从娜娜获取用户多语言信息，从IAM获取结果：" + userLangName);
            logDto.toString();
        }
        LogDto logDto = new LogDto("获取用户多语言信息:" + userLangName);
        logDto.toString();

        // 设置用户信息
        event.setSceneDTO(sceneDTO);
        // The event keeps the copied user, so userId and userName from the ext map replace the
        // authenticated ones for later steps.
        event.setUser(adtUser);
        event.setLang(userLangName);
        event.setTerminal(clientAgent);
    }

    /**
     * 解析数字伙伴编码
     * 参数: asaCode，为空时取assistantCode
     *
     * @param athenaMessageDTO reqDTO  请求信息
     * @param event  事件信息
     */
    public void analyzeAsaCode(AthenaMessageDTO athenaMessageDTO, AthenaMessageEvent event) {
        // Without an ext map, the DTO's asaCode is used as it is, even when it is empty or null.
        if (Objects.isNull(athenaMessageDTO.getMsgExt())) {
            event.setAsaCode(athenaMessageDTO.getAsaCode());
            return;
        }
        // Priority is the ext map's asaCode, then the ext map's assistantCode, then the DTO's
        // asaCode, skipping empty strings; e.g. an empty asaCode with assistantCode A1 gives A1.
        String asaCode = Optional.ofNullable(athenaMessageDTO.getMsgExt().get("asaCode"))
                .map(Object::toString).filter(StringUtils::isNotEmpty)
                .orElseGet(() -> Optional.ofNullable(
                                athenaMessageDTO.getMsgExt().get("assistantCode"))
                        .map(Object::toString).filter(StringUtils::isNotEmpty)
                        .orElse(athenaMessageDTO.getAsaCode()));
        event.setAsaCode(asaCode);
    }

    public void setSourceDataByMessageType(AthenaMessageEvent event) {
       String messageType = event.getMessageType();
       // The three debug-style message types map to the debug model source; every other type,
       // including the default 0, maps to the query source.
       if (AthenaMessageEnum.DEBUG.getValue().equals(messageType)
       || AthenaMessageEnum.PARAM.getValue().equals(messageType)
       || AthenaMessageEnum.METRIC_DEBUG.getValue().equals(messageType)) {
           event.setSourceName(AgileDataSourceEnum.DEBUG_MODEL.getName());
           event.setSourceCode(AgileDataSourceEnum.DEBUG_MODEL.getCode());
       } else {
           event.setSourceName(AgileDataSourceEnum.QUERY.getName());
           event.setSourceCode(AgileDataSourceEnum.QUERY.getCode());
       }
    }



    /**
     * 获取用户多语言信息
     *
     * @param msgExt 参数
     * @return String 多语言信息
     */
    public String getUserLangByParam(Map<String, Object> msgExt) {
        // A null map, a missing key or a null value all give an empty string; any other value is
        // converted with toString.
        return Optional.ofNullable(msgExt).map(i -> i.get("language")).map(Object::toString).orElse("");
    }

    /**
     * 构建What场景数据信息
     *
     * @return What场景数据信息
     */
    public List<SceneCommonDTO> buildWhat() {
        SceneCommonDTO whatSe = new SceneCommonDTO();
        whatSe.setType("realTimeQuery");
        return Collections.singletonList(whatSe);
    }

    /**
     * 构建when场景数据信息
     *
     * @return when场景数据信息
     */
    public List<SceneCommonDTO> buildWhen() {
        SceneCommonDTO whenSe = new SceneCommonDTO();
        whenSe.setType("currentTime");
        // Current local time as ISO-8601 text without a zone, taken when the scene is built.
        whenSe.setValue(LocalDateTime.now().toString());
        return Collections.singletonList(whenSe);
    }

    /**
     * 构建who场景数据信息
     *
     * @return who场景数据信息
     */
    public List<SceneUserCommonDTO> buildWho(AuthoredUser user) {
        List<Map<String, Object>> value = Lists.newArrayList();
        Map<String, Object> whoValue = new HashMap<>();
        // One map per user with id, name, roles and sid; the user must be non-null.
        whoValue.put("id", user.getUserId());
        whoValue.put("name", user.getUserName());
        whoValue.put("roles", user.getRoles());
        whoValue.put("sid", user.getSid());
        value.add(whoValue);

        SceneUserCommonDTO whoSe = new SceneUserCommonDTO();
        whoSe.setType("user");
        whoSe.setValue(value);
        return Collections.singletonList(whoSe);
    }

    /**
     * 构建事件场景信息
     *
     * @return 事件场景信息
     */
    public SceneDTO builderSceneDTO(AuthoredUser user, List<String> terminalList) {
        SceneDTO sceneDTO = new SceneDTO();
        sceneDTO.setWho(this.buildWho(user));
        sceneDTO.setWhat(this.buildWhat());
        sceneDTO.setWhen(this.buildWhen());
        sceneDTO.setTerminal(new ArrayList<>());
        return sceneDTO;
    }

    /**
     * 获取客户端类型信息
     *
     * @return 客户端类型信息
     */
    public String getClientAgent(HttpServletRequest request, Map<String, Object> msgExt) {
        // Without a request the result is empty, even when the ext map has a client-agent value.
        if (request == null) {
            return "";
        }
        // 如果msgExt不为空，查看msgExt有没有，没有再查找header中有没有
        return Optional.ofNullable(msgExt).map(i -> i.get("client-agent")).map(Object::toString)
                .orElseGet(() -> {
                    // The header fallback runs only when the ext map has no client-agent value,
                    // and an empty ext value is still returned as it is. The lowercase header is
                    // tried first, then Client-Agent when that one is empty.
                    String agentHeader = request.getHeader("client-agent");
                    return StringUtils.defaultIfEmpty(agentHeader, request.getHeader("Client-Agent"));
                });
    }

    /**
     * 获取网关请求的终端信息
     *
     * @param clientAgent 终端信息
     * @return List<String> 网关请求的终端信息
     */
    public static List<String> getTerminalList(String clientAgent) {
        return StringUtils.isEmpty(clientAgent) ? Collections.emptyList() : Collections.singletonList(clientAgent);
    }

    /**
     * 通过mq消息，得到代表本次用户的userInfo
     *
     * @param msgExt           接口 athena传过来对映的map对象
     * @param user             客户端信息
     * @return 用户对象
     */
    public AuthoredUser setMqUserInfoByAthena(Map<String, Object> msgExt, AuthoredUser user) {
        // 复制AuthoredUser用户信息
        AuthoredUser authoredUser = new AuthoredUser();
        // Properties are copied into a new object, so the overrides below leave the caller's user
        // object unchanged.
        BeanUtils.copyProperties(user, authoredUser);
        // userId and userName are overridden only together, and both keys must be non-null; e.g.
        // if only userId is present, both keep the original user's values.
        if (MapUtils.isNotEmpty(msgExt) && !Objects.isNull(msgExt.get("userId")) && !Objects.isNull(msgExt.get("userName"))) {
            authoredUser.setUserId(String.valueOf(msgExt.get("userId")));
            authoredUser.setUserName(String.valueOf(msgExt.get("userName")));
        }
        return authoredUser;
    }

    /**
     * 获取运行模式
     */
    public String getMessageType(AthenaMessageEvent event, AuthoredUser user) {
        // 0 is the default mode, returned when no rule below matches or the question is empty.
        String messageType = "0";
        // Skill type 1 is PPT: pptAction 0 gives analyze and 1 gives generate, and the action is
        // stored on the event; any other action falls through to the checks below.
        if (org.apache.commons.lang3.StringUtils.equals("1", event.getSkillType())) {
            String pptAction = MapUtils.getString(event.getMsgExt(), "pptAction");
            event.setAction(pptAction);
            if (org.apache.commons.lang3.StringUtils.equals("0", pptAction)) {
                // 0 代表PPT调试场景
                return AthenaMessageEnum.PPT_ANALYZE.getValue();
            }
            if (org.apache.commons.lang3.StringUtils.equals("1", pptAction)) {
                // 1代表PPT生成场景
                return AthenaMessageEnum.PPT_GENERATE.getValue();
            }
        }

        //autoData 走单独的逻辑
        if(StringUtils.equals("2", event.getSkillType())){
            // Skill type 2 always returns in this block: action 0 gives the question mode, and
            // anything else, including a missing action, gives the report mode.
            String action = MapUtils.getString(event.getMsgExt(), "autoDataAction");
            event.setAction(action);
            if(StringUtils.equals("0", action)){
                return AthenaMessageEnum.AUTO_DATA_QUESTION.getValue();
            }else if(StringUtils.equals("1", action)){
                return AthenaMessageEnum.AUTODATA_REPORT.getValue();
            }
            return AthenaMessageEnum.AUTODATA_REPORT.getValue();
        }

        //AI看板需要 走单独的逻辑
        if(StringUtils.equals("3", event.getSkillType())){
            // Skill type 3 returns the AI board mode without reading any action.
            return AthenaMessageEnum.AI_BOARD_QUESTION.getValue();
        }
        if (StringUtils.equals("0", event.getSkillType())){
            // For skill type 0, only attributionAction 0 returns early, and it also rewrites the
            // event's skill type to 4; any other action continues below.
            String action = MapUtils.getString(event.getMsgExt(), "attributionAction");
            if(StringUtils.equals("0", action)){
                event.setSkillType("4");
                return AthenaMessageEnum.ATTRIBUTION_SUMMARY.getValue();
            }
        }


        String question = event.getQuestion();
        // An empty question stops here with 0, before the config table is queried.
        if (StringUtils.isEmpty(question)) {
            return messageType;
        }

        //判断查询服务
        String tenantServiceName = this.getAgileDataByUserConfig(user);
        // The tenant service name is checked before any question marker, so a matching tenant
        // setting decides the mode whatever the question says.
        if (AthenaMessageEnum.METRIC.getCode().equals(tenantServiceName)){
            return AthenaMessageEnum.METRIC.getValue();
        } else if (AthenaMessageEnum.SPECIAL.getCode().equals(tenantServiceName)){
            return AthenaMessageEnum.SPECIAL.getValue();
        }else if (AthenaMessageEnum.SPECIAL_LITE.getCode().equals(tenantServiceName)){
            return AthenaMessageEnum.SPECIAL_LITE.getValue();
        }else if (AthenaMessageEnum.MOCK.getCode().equals(tenantServiceName)){
            return AthenaMessageEnum.MOCK.getValue();
        }
        //判断各种模式
        if (question.contains("*debug*") || question.contains("*pr-debug*")
        || question.contains("*test*")) {
            // The markers are substring tests checked in order, so the debug markers win: a
            // question containing both *test* and *param* returns the debug mode.
            return AthenaMessageEnum.DEBUG.getValue();
        } else if (question.contains("*param*") || question.contains("*pr-param*")) {
            return AthenaMessageEnum.PARAM.getValue();
        } else if (question.contains("*metric*")) {
            return AthenaMessageEnum.METRIC_DEBUG.getValue();
        }
        return messageType;
    }

    /**
     * 根据用户配置查询agileData服务名称
     * @param user
     * @return
     */
    public String getAgileDataByUserConfig(AuthoredUser user) {
        // Selects the newest row by id for the user's tenant where config_type is null and type is
        // set, limited to one row.
        QueryWrapper<AgileDataConfig> queryWrapper = new QueryWrapper<>();
        // 租户的默认设置(未指定 configType), 以最近写入的服务名称为准
        queryWrapper.eq(TENANT_ID, user.getTenantId()).isNull("config_type").isNotNull("type").orderByDesc("id").last("limit 1");
        AgileDataConfig agileDataConfig = agileDataConfigMapper.selectOne(queryWrapper);
        // designer is used when there is no row, or its type is empty or not one of the four known
        // names; e.g. an unknown stored type still yields designer.
        String serviceName = DESIGNER;
        if (agileDataConfig != null && StringUtils.isNotEmpty(agileDataConfig.getType())
                && (METRIC.equals(agileDataConfig.getType()) || DESIGNER.equals(agileDataConfig.getType())
                || SPECIAL.equals(agileDataConfig.getType()) || SPECIAL_LITE.equals(agileDataConfig.getType()))) {
                serviceName = agileDataConfig.getType();
        }
        log.info("user agile data serviceName : {}", serviceName);
        return serviceName;
    }

    /**
     * 设置事件运行模式
     * @param event
     * @param messageType
     */
    public void setAthenaEventMessageType(AthenaMessageEvent event, String messageType) {
        event.setMessageType(messageType);
    }


    public boolean checkUserScene(AthenaMessageEvent event) {
        String sceneCode = MapUtils.getString(event.getMsgExt(), "sceneCode");
        // msgExt must be non-null here, because get is called on it directly.
        List<String> metricIdListObj = CommonUtil.objConvertListString(event.getMsgExt().get("metricIdList"));

        // 场景编号和metricId 都为空说明没有传过来场景和指标 直接返回true
        if (StringUtils.isEmpty(sceneCode) && CollectionUtils.isEmpty(metricIdListObj)) {
            return true;
        }

        // 调用接口查数据库中是否存在这个场景
        List<String> codes = this.kmService.querySceneByTenantId(event.getUser().getToken(), event.getUser().getTenantId());
        // When codes were requested but the tenant has none, the check fails.
        if (codes == null || codes.isEmpty()) {
            return false;
        }

        List<String> queryCodes = new ArrayList<>();
        if (StringUtils.isNotEmpty(sceneCode)) {
            // 场景code判断
            queryCodes.add(sceneCode);
        }

        if (CollectionUtils.isNotEmpty(metricIdListObj)) {
            // 指标code判断
            queryCodes.addAll(metricIdListObj);
        }

        // Every requested code must be among the tenant's codes; e.g. scene S1 with metric M1,
        // checked against tenant codes S1 and M2, fails on M1.
        return new HashSet<>(codes).containsAll(queryCodes);
    }

    public AthenaMessageEvent assemblyVersionInitEvent(HttpServletRequest request, AniaAssistantChatReqDTO req, AuthoredUser user) {
        // Builds the map shape of an MQ message so the chat request goes through the same DTO
        // mapping and init as MQ input.
        Map<String, Object> athenaMessage = new HashMap<>();
        //设置扩展参数
        athenaMessage.put("msgExt", req.getMessage().getExtData());
        Map<String, Object> msgBody = new HashMap<>();
        // The question text is the ext data's msg entry; the ext data must be non-null.
        msgBody.put("text", req.getMessage().getExtData().get("msg"));
        athenaMessage.put("msgBody",msgBody);
        //转换成 AthenaMessageDTO 保证底层数据统一
        AthenaMessageDTO athenaMessageDTO = CommonUtil.mapToObject(athenaMessage, AthenaMessageDTO.class);
        athenaMessageDTO.setMessageId(req.getMessage().getMessageId());
        athenaMessageDTO.setSectionId(req.getMessage().getSectionId());
        athenaMessageDTO.setConversationId(req.getConversationId());
        // The assistant id becomes the app code that init uses for the product version and data
        // config lookups.
        athenaMessageDTO.setAppCode(req.getAssistantId());

        //初始化参数
        AthenaMessageEvent event = this.init(request, athenaMessageDTO, user);
        return event;
    }
}
