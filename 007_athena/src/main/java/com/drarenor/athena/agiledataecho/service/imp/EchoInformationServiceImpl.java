/*
 * Records and serves diagnostic "echo" data attached to chat messages. It writes to a relational
 * table through the mapper and to MongoDB collections for echo info, metric-check tabs and
 * multi-select logs. The Mongo writers upsert by messageId: they look up existing documents and
 * either patch the first match or insert a new one. The readers query by messageId, converted from
 * String to Long so the lookup type matches the long stored on write. getMultilingualByLang
 * supplies localized labels to both the metric-check builder and the analysis summary.
 */
package com.drarenor.athena.agiledataecho.service.imp;

import com.drarenor.athena.agiledataecho.constant.TroubleToolCodeEnum;
import com.drarenor.athena.agiledataecho.dao.EchoInformationMapper;
import com.drarenor.athena.agiledataecho.domain.EchoInformation;
import com.drarenor.athena.agiledataecho.dto.AgileDataAnalysisDTO;
import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;
import com.drarenor.athena.agiledataecho.dto.EchoInformationResDTO;
import com.drarenor.athena.agiledataecho.dto.EchoQueryBackIdReqDTO;
import com.drarenor.athena.agiledataecho.dto.EchoSelectMultipleReqDTO;
import com.drarenor.athena.agiledataecho.dto.mongodb.metric.MetricCheckResDTO;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoInfoMongoData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoSelectMultiple;
import com.drarenor.athena.agiledataecho.mongodb.domain.MetricCheckMongoData;
import com.drarenor.athena.agiledataecho.proxy.ade.AgileDataEngineService;
import com.drarenor.athena.agiledataecho.proxy.ade.model.AgileDataEngineAnalysisModel;
import com.drarenor.athena.agiledataecho.proxy.iam.UserService;
import com.drarenor.athena.agiledataecho.service.AbsEchoService;
import com.drarenor.athena.agiledataecho.service.EchoInformationService;
import com.drarenor.athena.agiledataecho.util.LogUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class EchoInformationServiceImpl extends AbsEchoService implements EchoInformationService {
    /**
     * Shared by every Mongo read and write in this class; the qualifier pins the bean named
     * "mongoTemplate".
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;
    /**
     * Relational access used by submit, getExceptionInfoByMessageId and the batch lookups in
     * queryPixBackendList.
     */
    @Resource
    private EchoInformationMapper echoInformationMapper;
    /**
     * Used only to look up the caller's language when choosing between plain and translated
     * fields.
     */
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    /**
     * Called by getAnalysisData to fetch value-logic data for an analysis result.
     */
    @Autowired
    private AgileDataEngineService agileDataEngineService;

    @Override
    @Transactional
    public void submit(EchoInformationReqDTO echoInformationReqDTO, AuthoredUser user) {
        EchoInformation echoInformation = EchoInformation.CopySubStrBean(echoInformationReqDTO);
        echoInformation.setCreateTime(new Date());
        TranslationService translationService = new TranslationService();
        // 调用多语言转换的方法
        List<String> translates = new ArrayList<>();
        //执行描述字段转换
        translates.add(echoInformation.getDescription());
        //执行content字段转换
        translates.add(echoInformation.getContent());
        //执行内容补充字段转换
        translates.add(echoInformation.getExtend());
        //执行应用名字段转换
        translates.add(echoInformation.getAppName());

        // One future per entry, in the same order as the translates list; the indexes read back
        // below depend on that order.
        List<CompletableFuture<String>> translationFutures = translates.stream()
                .map(translationService::translate)
                .collect(Collectors.toList());

        CompletableFuture<Void> allTranslations = CompletableFuture.allOf(
                translationFutures.toArray(new CompletableFuture[0]));

        // 所有转换完成后写入转换结果并入库
        allTranslations.thenRun(() -> {
            // Index 0 is description, 1 content, 2 extend and 3 appName, matching the add order
            // above; reordering those adds without changing these indexes would store translations
            // in the wrong columns.
            echoInformation.setComplexDescription(translationFutures.get(0).join());
            echoInformation.setComplexContent(translationFutures.get(1).join());
            echoInformation.setComplexExtend(translationFutures.get(2).join());
            echoInformation.setComplexAppName(translationFutures.get(3).join());
            echoInformationMapper.insert(echoInformation);
        }).join();
    }

    @Override
    public List<EchoInformationResDTO> getExceptionInfoByMessageId(String messageId, AuthoredUser user) {
        List<EchoInformationResDTO> results = new ArrayList<>();
        List<EchoInformation> echoInfos = echoInformationMapper.getExceptionInfoByMessageId(messageId);
        if (CollectionUtils.isEmpty(echoInfos)) {
            return new ArrayList<>();
        }
        //查询当前用户的语言
        String userLangName = userService.getUserLangNameByUserId(user.getUserId(), user.getTenantId(), user.getToken());
        for (EchoInformation res : echoInfos) {
            EchoInformationResDTO echo = new EchoInformationResDTO();
            // Only the "zh_TW" language swaps in the translated columns; for example "en_US" or a
            // null language gets a plain copy of the original fields.
            if ("zh_TW".equals(userLangName)) {
                BeanUtils.copyProperties(res, echo);
                echo.setDescription(res.getComplexDescription());
                echo.setContent(res.getComplexContent());
                echo.setExtend(res.getComplexExtend());
                echo.setAppName(res.getComplexAppName());
                results.add(echo);
            } else {
                BeanUtils.copyProperties(res, echo);
                results.add(echo);
            }
        }
        return results;
    }

    @Override
    @Transactional
    public void mongoSubmit(EchoInformationReqDTO echoInformationReqDTO, AuthoredUser user) {
        EchoInfoMongoData echoInformation = new EchoInfoMongoData();
        BeanUtils.copyProperties(echoInformationReqDTO, echoInformation);
        long messageId = echoInformationReqDTO.getMessageId();
        echoInformation.setCreateTime(new Date());
        Query query = Query.query(Criteria.where("messageId").is(messageId));
        List<EchoInfoMongoData> results = mongoTemplate.find(query, EchoInfoMongoData.class);
        if (CollectionUtils.isNotEmpty(results)) {
            Update update = new Update();
            update.set("extend", echoInformation.getExtend());
            update.set("updateTime", LocalDateTime.now());
            mongoTemplate.updateFirst(query, update, EchoInfoMongoData.class);
        } else {
            mongoTemplate.insert(echoInformation);
        }
    }

    @Override
    public List<EchoInfoMongoData> getMongoDbEchoInfoByMessageId(String messageId, AuthoredUser user) {
        // Long.valueOf throws NumberFormatException for a non-numeric id, before any query runs.
        Query query = Query.query(Criteria.where("messageId").is(Long.valueOf(messageId)));
        return mongoTemplate.find(query, EchoInfoMongoData.class);
    }

    @Override
    @Transactional
    public void sendMetricCheck(Map<String, Object> request, AuthoredUser user) {
        log.info("agiledataecho :保存排查提效入参信息：{},user:{}", JsonUtils.objectToString(request), user == null ? null : user.getUserId());
        MetricCheckMongoData metricCheckMongoData = new MetricCheckMongoData();
        try {
            // String.valueOf turns a missing key into the text "null". That value then fails in
            // Long.valueOf below, which sends control to the catch block.
            String messageId = String.valueOf(request.get("messageId"));
            String userLang = String.valueOf(request.get("userLang"));
            //返回多语言的map
            Map<String, String> multilingualMap = getMultilingualByLang(userLang);
            Object metricRunningList = request.get("metricRunningList");
            Object metricRunningDetail = request.get("metricRunningDetail");
            // A missing metricRunningList becomes an empty list, and a missing metricRunningDetail
            // becomes an empty map, so the assemble calls never get null for these two.
            List<Map<String, Object>> selectList = MetricCheckResDTO.replaceMetricNamesAndIds(Objects.nonNull(metricRunningList)
                    ? (List) metricRunningList
                    : new ArrayList<>());
            Map<String, Object> selectValue = Objects.nonNull(metricRunningDetail) ? (Map) request.get("metricRunningDetail") : new HashMap<>();
            MetricCheckResDTO metricCheckResDTO = new MetricCheckResDTO();
            List<MetricCheckResDTO.Tabs> tabs = new ArrayList<>();
            MetricCheckResDTO.Tabs schemaExplain = MetricCheckResDTO.assembleSchemaExplain(request, multilingualMap);
            MetricCheckResDTO.Tabs processFlow = MetricCheckResDTO.assembleProcessFlow(selectList, selectValue, multilingualMap);
            MetricCheckResDTO.Tabs getSQL = MetricCheckResDTO.assembleGetSQL(selectList, selectValue, multilingualMap);
            // Tab order here is the order stored and later read back: schema, process flow, then
            // SQL.
            tabs.add(schemaExplain);
            tabs.add(processFlow);
            tabs.add(getSQL);
            metricCheckResDTO.setTabs(tabs);
            // Copies the properties whose names match, such as the tabs, into the Mongo document;
            // messageId and createTime are set afterwards.
            BeanUtils.copyProperties(metricCheckResDTO, metricCheckMongoData);
            metricCheckMongoData.setMessageId(Long.valueOf(messageId));
            metricCheckMongoData.setCreateTime(new Date());
            mongoTemplate.insert(metricCheckMongoData);
            // Success is logged with code "1", alongside the raw request and the stored document.
            LogUtils.buildAgileLog("adt", "debugInfo", "1", JsonUtils.objectToString(request), JsonUtils.objectToString(metricCheckMongoData), "");
            log.info("agiledataecho :保存排查提效出参信息 messageId：{}", messageId);
        } catch (Exception e) {
            // The failure log includes the document as far as it was built before the exception,
            // plus the error code, message and suggestion from ECHO_901_0001.
            LogUtils.buildAgileLog("adt", "debugInfo", TroubleToolCodeEnum.ECHO_901_0001.getErrCode(),
                    JsonUtils.objectToString(request), TroubleToolCodeEnum.ECHO_901_0001.getErrMsg() + "错误信息:【" + JsonUtils.objectToString(metricCheckMongoData) + "】"
                    , TroubleToolCodeEnum.ECHO_901_0001.getSuggestion());
            log.error("agiledataecho :保存排查提效信息报错：{},", JsonUtils.objectToString(e.getMessage()));
        }

    }

    //返回对应的多语言
    public Map<String, String> getMultilingualByLang(String userLang) {
        Map<String, String> result = new HashMap<>();
        String schema = messageUtils.getMessageByLangName("message.metric.check.schema", userLang);
        String sameWord = messageUtils.getMessageByLangName("message.metric.check.sameWord", userLang);
        String processFlow = messageUtils.getMessageByLangName("message.metric.check.processFlow", userLang);
        String getSql = messageUtils.getMessageByLangName("message.metric.check.getSql", userLang);
        String appName = messageUtils.getMessageByLangName("message.metric.check.appName", userLang);
        String appCode = messageUtils.getMessageByLangName("message.metric.check.appCode", userLang);
        String valueLogic = messageUtils.getMessageByLangName("message.metric.check.valueLogic", userLang);
        String idea = messageUtils.getMessageByLangName("message.metric.check.idea", userLang);
        String sql = messageUtils.getMessageByLangName("message.metric.check.sql", userLang);
        String matchTip = messageUtils.getMessageByLangName("message.metric.title.match", userLang);
        String entityTip = messageUtils.getMessageByLangName("message.metric.title.entity", userLang);
        // The "description" entry is filled from the matchTarget title key, not from a key named
        // description.
        String description = messageUtils.getMessageByLangName("message.metric.title.matchTarget", userLang);
        result.put("schema", schema);
        result.put("processFlow", processFlow);
        result.put("sameWord", sameWord);
        result.put("getSql", getSql);
        result.put("appName", appName);
        result.put("appCode", appCode);
        result.put("valueLogic", valueLogic);
        result.put("idea", idea);
        result.put("sql", sql);
        result.put("matchTip", matchTip);
        result.put("entityTip", entityTip);
        result.put("description", description);
        return result;
    }

    @Override
    public List<MetricCheckMongoData> getMongoDbMetricInfoByMessageId(String messageId, AuthoredUser user) {
        // Same lookup as the echo-info reader, against the metric-check collection.
        Query query = Query.query(Criteria.where("messageId").is(Long.valueOf(messageId)));
        return mongoTemplate.find(query, MetricCheckMongoData.class);
    }

    @Override
    public List<Map<String, Object>> queryPixBackendList(EchoQueryBackIdReqDTO echoQueryBackIdReqDTO, AuthoredUser user) {
        List<String> messageIds = echoQueryBackIdReqDTO.getMessageIds();
        List<String> pixIds = echoQueryBackIdReqDTO.getPixIds();
        if (CollectionUtils.isEmpty(messageIds) && CollectionUtils.isEmpty(pixIds)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> echoInfos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(messageIds)) {
            echoInfos.addAll(queryInfoByBatch(messageIds, 500, echoInformationMapper::queryInfoMessageIdAndPixIdByMessageIds));
        } else {
            echoInfos.addAll(queryInfoByBatch(pixIds, 500, echoInformationMapper::queryInfoMessageIdAndPixIdByPixIds));
        }
        return echoInfos;

    }

    @Override
    public AgileDataAnalysisDTO getAgileDataAnalysis(Map<String, Object> params, AuthoredUser user, String local) {
        if (MapUtils.isEmpty(params)) {
            return null;
        }
        AgileDataAnalysisDTO agileDataAnalysisDTO = new AgileDataAnalysisDTO();
        Map<String, Object> debugInfoData = MapUtils.getMap(params, "aiParams");
        if (MapUtils.isNotEmpty(debugInfoData)) {
            //返回多语言的map
            Map<String, String> multilingualMap = getMultilingualByLang(local);
            MetricCheckResDTO.AreaInfo areaInfo = MetricCheckResDTO.AreaInfo.assembleSameWord(debugInfoData, multilingualMap);
            if (CollectionUtils.isNotEmpty(areaInfo.getValues())) {
                // Only the first value of the same-word area is used as the noun match; further
                // values are ignored.
                MetricCheckResDTO.AreaInfo.ValueInfo valueInfo = areaInfo.getValues().get(0);
                agileDataAnalysisDTO.setNounMatching(valueInfo.getValue());
            }
        }
        Map<String, Object> adeResult = MapUtils.getMap(params, "analysisParams");
        if (MapUtils.isNotEmpty(adeResult)) {
            agileDataAnalysisDTO.setAppCode(MapUtils.getString(adeResult, "appCode"));
            // The cast is unchecked; a metricList that is not a list throws ClassCastException
            // here.
            List<Map<String, Object>> metricList = (List<Map<String, Object>>) MapUtils.getObject(adeResult, "metricList");
            if (CollectionUtils.isNotEmpty(metricList)) {
                // The app name comes from the first metric's applicationName only.
                agileDataAnalysisDTO.setAppName(MapUtils.getString(metricList.get(0), "applicationName"));
            }
            agileDataAnalysisDTO.setExplain4Gpt(MapUtils.getString(adeResult, "explain4Gpt"));
            AgileDataEngineAnalysisModel analysisModel = agileDataEngineService.getAnalysisData(user, adeResult, local);
            if (analysisModel != null) {
                // The value logic is the string form of whatever data object the engine returns; a
                // null model leaves it unset.
                agileDataAnalysisDTO.setValueLogic(analysisModel.getData().toString());
            }
        }


        return agileDataAnalysisDTO;
    }

    /**
     * Calls queryFunction once per consecutive slice of at most batchSize ids and concatenates the
     * results in order. For example, 1203 ids with batch 500 produce slices [0,500), [500,1000)
     * and [1000,1203): three calls. An empty list makes no calls. batchSize must be positive,
     * because with zero endIndex stays at startIndex and the loop never ends.
     */
    public List<Map<String, Object>> queryInfoByBatch(List<String> ids, int batchSize, Function<List<String>, List<Map<String, Object>>> queryFunction) {
        List<Map<String, Object>> result = new ArrayList<>();
        int startIndex = 0;
        int endIndex = Math.min(batchSize, ids.size());
        while (startIndex < ids.size()) {
            // subList is a view over ids, so ids must not change structurally while the loop runs.
            List<String> subIds = ids.subList(startIndex, endIndex);
            result.addAll(queryFunction.apply(subIds));
            startIndex = endIndex;
            endIndex = Math.min(startIndex + batchSize, ids.size());
        }
        return result;
    }

    @Override
    @Transactional
    public void mongoMultipleSubmit(EchoSelectMultipleReqDTO echoSelectMultipleReqDTO, AuthoredUser user) {
        EchoSelectMultiple echoSelectMultiple = new EchoSelectMultiple();
        BeanUtils.copyProperties(echoSelectMultipleReqDTO, echoSelectMultiple);
        long messageId = echoSelectMultiple.getMessageId();
        Query query = Query.query(Criteria.where("messageId").is(messageId));
        List<EchoSelectMultiple> results = mongoTemplate.find(query, EchoSelectMultiple.class);
        if (CollectionUtils.isNotEmpty(results)) {
            Update update = new Update();
            update.set("selectMultiple", echoSelectMultiple.getSelectMultiple());
            mongoTemplate.updateFirst(query, update, EchoSelectMultiple.class);
        } else {
            mongoTemplate.insert(echoSelectMultiple);
        }
    }

    @Override
    public List<EchoSelectMultiple> getMongoMultipleLogByMessageId(String messageId, AuthoredUser user) {
        // A non-numeric messageId throws NumberFormatException before the query runs.
        Query query = Query.query(Criteria.where("messageId").is(Long.valueOf(messageId)));
        return mongoTemplate.find(query, EchoSelectMultiple.class);
    }

}
