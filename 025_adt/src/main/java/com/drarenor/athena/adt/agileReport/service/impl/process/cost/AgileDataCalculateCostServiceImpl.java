/*
 * Checks and charges usage-based billing for generated answers. calculateCostByCode,
 * calculateCostResult and calculateCostByUser read appCode and billingGoodsId and look up the
 * tenant's goods. For payment type 0 or 2, they require billing to be enabled and remaining usage
 * above zero. The first two also stamp appCode, goodsCode and the cost flag onto the event.
 * secondCalculateCostByCode, designerDecreaseCurrentTenant and the two combined methods read that
 * event state to re-check, deduct and alarm, so the first check must run before them or they skip
 * billing. Exceptions caught inside try blocks are logged and the method falls through to its
 * default, permissive result.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.cost;

import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateConfigService;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.domain.cac.AthenaCacService;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.CalculateCostResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.cac.CacCurrent;
import com.drarenor.athena.adt.domain.dto.cac.CacDecreaseReq;
import com.drarenor.athena.adt.domain.dto.cac.CacGoods;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.dto.km.KMIsBillingGoodsResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.dto.tdd.TddThresholdConfig;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.domain.tdd.TddService;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.iam.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The unqualified helpers used below (sendMessageAndSaveLogByCost, saveAbnormalLog,
 * saveQuestionData, isDataProcessAction) are not declared in this class and are inherited.
 */
@Service
public class AgileDataCalculateCostServiceImpl extends AbsAgileDataProcess implements AgileDataCalculateCostService {

    private static final Logger log = LoggerFactory.getLogger(AgileDataCalculateCostServiceImpl.class);

    /**
     * Supplies the tenant's goods (payment type, remaining and total usage) and performs the
     * actual usage deduction.
     */
    @Autowired
    private AthenaCacService athenaCacService;

    /**
     * Supplies the per-app alarm threshold used when the product version is empty or V1.
     */
    @Autowired
    private TddService tddService;

    /**
     * Answers whether billing is enabled and whether the user should be alarmed, and deletes the
     * user's stored calculate config when usage recovers.
     */
    @Autowired
    private AgileDataCalculateConfigService agileDataCalculateConfigService;

    /**
     * Receives low-balance alarm submissions built from the event, remaining usage and threshold.
     */
    @Autowired
    private EchoService echoService;

    @Autowired
    private MessageUtil messageUtil;

    /**
     * Pushes prompt or alarm messages to the chat side for the event.
     */
    @Autowired
    private SemcService semcService;

    /**
     * 量起点数动态配置阈值
     */

    @Value("${cost.calculateCostValue:}")
    private Integer calculateCostValue;

    /**
     * Used only by calculateCostByUser, which has no event to carry a language, to resolve the
     * user's locale for messages.
     */
    @Autowired
    private UserService userService;

    /**
     * 计费业务计算
     *
     * @param event
     * @return
     */
    @Override
    public boolean calculateCostByCode(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO){
        // Never reassigned, so every path that does not return false explicitly, including caught
        // exceptions, yields true.
        boolean costFlag = true;
        try {
            String userId = event.getUser().getUserId();
            // A null map means the schema method is unrecognised or a dataflow has no scenes;
            // billing is then not enforced at all.
            Map<String,Object> scenesMap = getCostMap(querySchemaResDTO);
            if(Objects.isNull(scenesMap)){
                return true;
            }
            // For a dataflow schema these keys come straight from the first scene map; for metric
            // or dataset they come from the DTO getters.
            Object billingGoodsId = scenesMap.get("billingGoodsId");
            Object appCode = scenesMap.get("appCode");
            LogDto logDto = new LogDto("计费业务计算 入参 scenesMap :{}",JsonUtils.objectToString(scenesMap));
            log.info(logDto.toString());

            //未填写、appCode、billingGoodsId 不扣减，usage 不扣减
            if(userId.contains("@internal-staff.example") || Objects.isNull(billingGoodsId) || Objects.isNull(appCode)){
                // Internal staff accounts, and schemas missing either billingGoodsId or appCode,
                // are never charged.
                return true;
            }
            AuthoredUser user = event.getUser();
            // A null goods result, or any payment type other than 0 or 2, skips the usage check
            // and falls through to true.
            CacGoods cacRes = athenaCacService.getCacCurrentTenantGoods(user,billingGoodsId.toString());
            //非零元购，免费版，期间付费，不进行流量计算
            if(Objects.nonNull(cacRes) && (cacRes.getPaymentType() == 0 || cacRes.getPaymentType() == 2)){
                //查询用户是否开启计费冻结
                KMIsBillingGoodsResDTO isBillingDTO = agileDataCalculateConfigService.getIsBilling(user);
                // A missing billing answer is treated the same as billing switched off: the user
                // is sent the billing message and generation is stopped.
                if(Objects.isNull(isBillingDTO) || !isBillingDTO.isBilling()){
                    // 获取nana异常终止提示词
                    sendMessageAndSaveLogByCost(event,"message.adt.cost.billing.msg");
                    return false;
                }
                // These event fields are what secondCalculateCostByCode and
                // designerDecreaseCurrentTenant read later; without them the later deduction is
                // skipped.
                event.setAppCode(appCode.toString());
                event.setGoodsCode(billingGoodsId.toString());
                //判断是否需要去扣减积分
                event.setCost(true);
                //在此判断是否足够扣减
                int reUsage = cacRes.getRemainingUsage();
                // Only a strictly positive balance passes: remaining 1 continues, while 0 or a
                // negative value sends the out-of-usage message and returns false.
                if(reUsage > 0){
                    return costFlag;
                }
                //提示异常 ，消息需要讨论如果是重新生成 附加提问
                sendMessageAndSaveLogByCost(event,"message.adt.cost.msg");
                return false;
            }
        }catch (Exception e){
            // Only the exception message is logged, and control falls to the final return of true.
            log.info("计费异常：calculateCostByCode：{}", JsonUtils.objectToString(e.getMessage()));
        }
        return costFlag;
    }


    /**
     * 每次生成内容扣减积分
     * @param event
     */
    @Override
    public boolean designerDecreaseCurrentTenant(AthenaMessageEvent event){
        // Returned unchanged except on the alarm path, so false here means exactly that a
        // low-balance alarm was submitted.
        boolean isGo = true;
        String goodsCode = event.getGoodsCode();
        String appCode = event.getAppCode();
        String productVersion = event.getProductVersion();
        // Requires the cost flag and both codes set by the earlier check; otherwise nothing is
        // deducted and true is returned.
        if(!event.isCost() || StringUtils.isEmpty(goodsCode) || StringUtils.isEmpty(appCode)){
            return isGo;
        }
        //流量扣费
        CacDecreaseReq req = CacDecreaseReq.builderCacDecrease(event);

        // Starts as an empty object so the catch block has something to serialise if
        // decreaseCurrentTenant throws.
        CacCurrent cacCurrent = new CacCurrent();
        try {
            // The deduction itself; a null or unsuccessful result skips the threshold logic and
            // only reaches the trailing log.
            cacCurrent = athenaCacService.decreaseCurrentTenant(event.getUser(),req);
            if(Objects.nonNull(cacCurrent) && cacCurrent.isSuccess()){
                //扣费日志
                LogUtils.buildAgileLog("adt","trafficDeduction"
                        ,"1",JsonUtils.objectToString(req),JsonUtils.objectToString(cacCurrent),"");

                //剩余流量
                int remainingUsage = cacCurrent.getRemainingUsage();
                //设置阈值逻辑
                int thresholdNum = 100;
                //未指定版本或 V1 时，使用 TDD 配置的阈值
                if(StringUtils.isEmpty(productVersion) || "V1".equals(productVersion)){
                    //查询应用 appCode 的阈值配置
                    TddThresholdConfig tddThresholdConfig = tddService.getTddThresholdConfigByParam(event.getUser().getToken(),event.getUser().getTenantId(),appCode);
                    // With no TDD threshold configured, the method returns after deducting,
                    // without resetting config or alarming.
                    if(tddThresholdConfig == null){
                        return isGo;
                    }
                    // Threshold source depends on version: empty or V1 uses the TDD value, V2 uses
                    // the configured calculateCostValue, and any other version keeps the default
                    // of 100.
                    thresholdNum = tddThresholdConfig.getThreshold();
                }else if("V2".equals(productVersion)){
                    thresholdNum = calculateCostValue; //动态配置数量
                }

                // Balance at or above the threshold clears the user's stored calculate config.
                // Example: threshold 100, remaining 150 deletes it; remaining 80 leaves it.
                if(remainingUsage >= thresholdNum){
                    //剩余流量未低于阈值，删除对应的配置，并初始化配置
                    log.info("根据阈值和剩余流量初始化用户配置 remainingUsage:{},thresholdNumL:{} ,userId:{}",remainingUsage,thresholdNum,event.getUser().getUserId());
                    // Deletion is keyed by user id only, not by app or goods.
                    agileDataCalculateConfigService.deleteCalculateTypeByParam(event.getUser().getUserId());
                }

                //查询用户是否需要告警，低于阈值时提交告警
                boolean isAlarm = agileDataCalculateConfigService.queryCalculateConfigByUser(event.getUser());
                // At equality both branches run in order: with remaining 100 and threshold 100,
                // the config is deleted first, then the alarm flag is queried.
                if(isAlarm && remainingUsage <= thresholdNum){
                    // The alarm carries the remaining usage and the threshold that was crossed.
                    EchoSubmitReq echoRest = EchoSubmitReq.builderCostAlarm(event,remainingUsage,thresholdNum);
                    echoService.echoMongodbSubmit(echoRest,event.getUser().getToken(),event.getUser().getTenantId());
                    // False tells combinedBillingCalculation to attach the alarm marker and stop
                    // generation.
                    return false;
                }
            }
            // Reached after a successful deduction with no alarm, or after an unsuccessful or null
            // result; both are logged with status "1".
            LogUtils.buildAgileLog("adt","trafficDeduction"
                    ,"1",JsonUtils.objectToString(req),JsonUtils.objectToString(cacCurrent),"");
        }catch (Exception e){
            // Failures are logged under the ADT_901_0117 error code with the request and whatever
            // cacCurrent holds; the method still returns true.
            LogUtils.buildAgileLog("adt","trafficDeduction"//动作
                    ,TroubleToolCodeEnum.ADT_901_0117.getErrCode()//状态码
                    ,JsonUtils.objectToString(req)//请求报文
                    ,TroubleToolCodeEnum.ADT_901_0117.getErrMsg() + JsonUtils.objectToString(cacCurrent)//异常信息
                    ,TroubleToolCodeEnum.ADT_901_0117.getSuggestion());//解决方案
            //扣费异常日志
            log.info("计费异常：designerDecreaseCurrentTenant：{}", JsonUtils.objectToString(e.getMessage()));
        }
        return isGo;
    }


    /**
     * 计费业务计算
     *
     * @param event
     * @return
     */
    @Override
    public AgileDataProcessResDTO calculateCostResult(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO,AgileDataProcessResDTO agileDataProcessResDTO){
        // Mirrors calculateCostByCode but reports through the DTO: alarm and msg mean stop, while
        // remaining and total usage are filled for display.
        try {
            String userId = event.getUser().getUserId();
            Map<String,Object> scenesMap = getCostMap(querySchemaResDTO);
            if(Objects.isNull(scenesMap)){
                // The DTO is returned untouched whenever billing does not apply, so callers see no
                // alarm.
                return agileDataProcessResDTO;
            }
            LogDto logDto = new LogDto("计费业务计算 入参 scenesMap :{}",JsonUtils.objectToString(scenesMap));
            log.info(logDto.toString());

            Object billingGoodsId = scenesMap.get("billingGoodsId");
            Object appCode = scenesMap.get("appCode");

            //未填写、appCode、billingGoodsId 不扣减，usage 不扣减
            if(userId.contains("@internal-staff.example") || Objects.isNull(billingGoodsId) || Objects.isNull(appCode)){
                // The same internal staff and missing-code exemptions as in calculateCostByCode.
                return agileDataProcessResDTO;
            }
            AuthoredUser user = event.getUser();
            CacGoods cacRes = athenaCacService.getCacCurrentTenantGoods(user,billingGoodsId.toString());
            //非零元购，免费版，期间付费，不进行流量计算
            if(Objects.nonNull(cacRes) && (cacRes.getPaymentType() == 0 || cacRes.getPaymentType() == 2)){
                //查询用户是否开启计费冻结
                KMIsBillingGoodsResDTO isBillingDTO = agileDataCalculateConfigService.getIsBilling(user);
                if(Objects.isNull(isBillingDTO) || !isBillingDTO.isBilling()){
                    // 获取nana异常终止提示词
                    String warnStr = messageUtil.getMessageByLangName("message.adt.cost.billing.msg",event.getLang());
                    sendMessageAndSaveLogByCost(event,"message.adt.cost.billing.msg");
                    agileDataProcessResDTO.setAlarm(true);
                    agileDataProcessResDTO.setMsg(warnStr);
                    return agileDataProcessResDTO;
                }
                // The event is stamped only after billing is confirmed enabled, so a frozen
                // account leaves the later deduction disabled.
                event.setAppCode(appCode.toString());
                event.setGoodsCode(billingGoodsId.toString());
                //判断是否需要去扣减积分
                event.setCost(true);
                //在此判断是否足够扣减
                agileDataProcessResDTO.setRemainingUsage(cacRes.getRemainingUsage());
                // Usage figures are copied before the balance test, so they appear even when the
                // result below is an alarm.
                agileDataProcessResDTO.setTotalUsage(cacRes.getTotalUsage());
                int reUsage = cacRes.getRemainingUsage();
                // Positive remaining usage returns without alarm; zero or less falls through to
                // the out-of-usage alarm.
                if(reUsage > 0){
                    return agileDataProcessResDTO;
                }
                //提示异常 ，消息需要讨论如果是重新生成 附加提问
                // 获取nana异常终止提示词
                String warnStr = messageUtil.getMessageByLangName("message.adt.cost.msg",event.getLang());
                // Sends the same message key whose localized text is also stored in the DTO.
                sendMessageAndSaveLogByCost(event,"message.adt.cost.msg");
                agileDataProcessResDTO.setAlarm(true);
                agileDataProcessResDTO.setMsg(warnStr);
                return agileDataProcessResDTO;
            }
        }catch (Exception e){
            // The log label names calculateCostByCode although it is raised here; the partially
            // filled DTO is still returned.
            log.info("计费异常：calculateCostByCode：{}", JsonUtils.objectToString(e.getMessage()));
        }
        return agileDataProcessResDTO;
    }







    /**
     * 二次计算是否扣减
     * @param event
     * @return
     */
    @Override
    public boolean secondCalculateCostByCode(AthenaMessageEvent event){
        // Re-check run just before deduction; it relies entirely on the codes and cost flag left
        // on the event by an earlier check.
        boolean costFlag = true;
        try {
            // These values exist only if calculateCostByCode or calculateCostResult ran first for
            // this event.
            String appCode = event.getAppCode();
            String goodsCode = event.getGoodsCode();
            LogDto logDto = new LogDto("计费二次计算是否扣减 入参 appCode :{}, goodsCode :{}",appCode,goodsCode);
            log.info(logDto.toString());
            //未标记计费或缺少 goodsCode、appCode 时不计算流量
            if(!event.isCost() || StringUtils.isEmpty(goodsCode) || StringUtils.isEmpty(appCode)){
                // An unbilled event passes, so the combined methods proceed without blocking.
                return costFlag;
            }
            AuthoredUser user = event.getUser();
            // Goods are fetched again rather than reused, so the balance tested reflects the state
            // at this moment.
            CacGoods cacRes = athenaCacService.getCacCurrentTenantGoods(user,goodsCode);
            //非零元购，免费版，期间付费，不进行流量计算
            if(Objects.nonNull(cacRes) && (cacRes.getPaymentType() == 0 || cacRes.getPaymentType() == 2)){
                // Unlike the first check, billing-enabled status is not re-queried here; only the
                // remaining balance decides.
                int reUsage = cacRes.getRemainingUsage();
                if(reUsage > 0){
                    return costFlag;
                }
                // Zero or negative remaining usage blocks generation.
                return false;
            }
        }catch (Exception e){
            // Errors leave costFlag true, so a failed lookup does not block generation.
            log.info("计费异常：calculateCostByCode：{}", JsonUtils.objectToString(e.getMessage()));
        }
        return costFlag;
    }

    /**
     * 摘取料仓平台的计费相关参数
     * @param querySchemaResDTO
     * @return
     */
    public Map<String,Object> getCostMap(QuerySchemaResDTO querySchemaResDTO){
        // Picks the billing keys by schema method; values may be null, which the callers treat as
        // not billable.
        String method = querySchemaResDTO.getData().getMethod();
        if("metric".equals(method)){
            Map<String,Object> result = new HashMap<>();
            result.put("appCode",querySchemaResDTO.getData().getMetric().getAppCode());
            result.put("billingGoodsId",querySchemaResDTO.getData().getMetric().getBillingGoodsId());
            return result;
        }else if("dataflow".equals(method)){
            // Collects every dataflow entry's "scenes" value that is a List, drops non-lists and
            // empty lists, and flattens the rest into one list of scene maps.
            List<Map<String,Object>> scenesList = querySchemaResDTO.getData().getDataflow().stream().map(data -> {
                Object  scenesObj = MapUtils.getObject(data, "scenes");
                return scenesObj instanceof List ? (List<Map<String, Object>>)scenesObj : null;
            }).filter(Objects::nonNull).filter(CollectionUtils::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
            // Only the first scene counts. Example: dataflow [{scenes: []}, {scenes: [{appCode: A,
            // billingGoodsId: G}, {...}]}] yields the map {appCode: A, billingGoodsId: G}.
            return CollectionUtils.isNotEmpty(scenesList) ? scenesList.get(0) : null;
        }else if("dataset".equals(method)){
            Map<String,Object> result = new HashMap<>();
            result.put("appCode",querySchemaResDTO.getData().getDataset().getAppCode());
            result.put("billingGoodsId",querySchemaResDTO.getData().getDataset().getBillingGoodsId());
            return result;
        }
        // Any other method, or a null method, returns null, which disables billing for that
        // request.
        return null;
    }


    /**
     * 结合创建日志 + 计算是否可以继续生成
     * @param event
     * @param data
     * @param sendMap
     * @return true ：继续生成 false ：提前结束
     */
    @Override
    public boolean combinedBillingCalculation(AthenaMessageEvent event, Map<String,Object> data,Map<String,Object> sendMap){
        // Never reassigned; the method returns false only on the two early-exit paths below.
        boolean isCostCheck = true;
        List<String> relatedIntentions = new ArrayList<>();

        // When intentions are present, the event is marked as a successful answer and keeps the
        // intention list as its sentences.
        if(Objects.nonNull(sendMap.get("intentions"))){
            relatedIntentions = CommonUtil.objConvertListString(sendMap.get("intentions"));
            event.setAnswerResult(1);//成功料仓
            event.setSentences(relatedIntentions);//料仓问题
        }
        //计费业务
        boolean isCheck = secondCalculateCostByCode(event);
        // An insufficient balance always ends generation, even when no chat message is sent
        // because isSendNana is false.
        if(!isCheck){
            //计费异常判断
            if(event.isSendNana()){
                // The out-of-usage text is both logged as an abnormal entry and sent to the chat
                // as the prompt.
                String  msg = messageUtil.getMessageByLangName("message.adt.cost.msg",event.getLang());
                Map<String,Object> msgBody = new HashMap<>();
                msgBody.put("prompt",msg);
                //存储提问日志和异常日志
                saveAbnormalLog(event,msg, 1, 2);
                semcService.sendMessageToGpt(event,msgBody);
            }
            // The deduction below is skipped entirely when the re-check fails.
            return false;
        }
        //扣减流量
        boolean isReturn = designerDecreaseCurrentTenant(event);
        //低于阈值时附加告警标记并提前结束
        if(!isReturn && event.isSendNana()){
            // The alarm flag and the generation serial number ride in msgExt, and the original
            // sendMap is forwarded to the chat.
            event.getMsgExt().put("isAlarm",true);
            event.getMsgExt().put("messageId",event.getGenerateSerialNo());
            semcService.sendMessageToGpt(event,sendMap);
            //存储提问日志
            saveQuestionData(data, event, event.getQuestion(), event.getCombinationQuestion(), event.getGenerateSerialNo());
            return false;
        }
        return isCostCheck;
    }

    @Override
    public AgileDataProcessResDTO combinedBillingCalculationPanel(AthenaMessageEvent event, SnapShotDTO snapShotDTO) {
        // Starts from the DTO's initial state; alarm and msg are set only on failure paths.
        AgileDataProcessResDTO result = AgileDataProcessResDTO.init();
        // Empty request and response objects give the catch-block log something to serialise if
        // the error happens before deduction.
        CacDecreaseReq req = new CacDecreaseReq();
        CacCurrent cacCurrent = new CacCurrent();
        try {
            String goodsCode = event.getGoodsCode();
            String appCode = event.getAppCode();
            String msg = messageUtil.getMessageByLangName("message.adt.cost.msg",event.getLang());
            //扣减失败提示
            String cacMsg = messageUtil.getMessageByLangName("message.adt.cost.cac.msg",event.getLang());
            //计费业务
            boolean isCheck = secondCalculateCostByCode(event);
            // A failed re-check stores the abnormal log and returns an alarm without deducting or
            // attaching the snapshot.
            if (!isCheck) {
                saveAbnormalLog(event, msg, 1, 2);
                result.setAlarm(true);
                result.setMsg(msg);
                return result;
            }
            // Unlike designerDecreaseCurrentTenant, this path does not consult isCost; a deduction
            // is attempted whenever both codes are non-empty.
            if(StringUtils.isNotEmpty(goodsCode) && StringUtils.isNotEmpty(appCode)){
                req = CacDecreaseReq.builderCacDecrease(event);
                cacCurrent = athenaCacService.decreaseCurrentTenant(event.getUser(), req);
                // On success the panel carries the post-deduction totals.
                if (cacCurrent != null && cacCurrent.isSuccess()) {
                    result.setTotalUsage(cacCurrent.getTotalUsage());
                    result.setRemainingUsage(cacCurrent.getRemainingUsage());
                } else {
                    // A failed deduction sets the alarm and deduction-failure message but still
                    // goes on to build the panel.
                    result.setAlarm(true);
                    result.setMsg(cacMsg);
                }
            }
            //判断是否是取页码的动作
            Pair<Boolean, Integer> interception = isDataProcessAction(CommonUtil.convertObjectToMap(snapShotDTO));
            if(interception.getLeft()) {
                String dataTipMessage = messageUtil.getMessageByLangNameWithFormat("message.adt.message.page", event.getLang(), interception.getRight());
                result.setDataTipMessage(dataTipMessage);
            }
            result.setPanelMap(snapShotDTO);
            result.setSnapshotId(snapShotDTO.getSnapshotId());
            // Requires a snapshot context with biz params; a missing one throws, and the catch
            // returns the result built so far.
            result.setRequestTime(snapShotDTO.getContext().getBizParams().getRequestTime());
        } catch (Exception e) {
            //扣费异常日志
            LogUtils.buildAgileLog("adt","trafficDeduction"//动作
                    ,TroubleToolCodeEnum.ADT_901_0117.getErrCode()//状态码
                    ,JsonUtils.objectToString(req)//请求报文
                    ,TroubleToolCodeEnum.ADT_901_0117.getErrMsg() + JsonUtils.objectToString(cacCurrent)//异常信息
                    ,TroubleToolCodeEnum.ADT_901_0117.getSuggestion());//解决方案
        }
        return result;
    }

    @Override
    public CalculateCostResDTO calculateCostByUser(AuthoredUser user,String appCode,String billingGoodsId){
        // Defaults to allowed, so exemptions, non-metered goods and caught exceptions all yield
        // costFlag true with no message.
        CalculateCostResDTO calculateCostResDTO = new CalculateCostResDTO();
        calculateCostResDTO.setCostFlag(true);
        try {
            String userId = user.getUserId();
            //未填写、appCode、billingGoodsId 不计算费用，usage 不扣减
            if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(billingGoodsId) || userId.contains("@internal-staff.example")) {
                // Empty codes or internal staff ids are never charged.
                return calculateCostResDTO;
            }
            LogDto logDto = new LogDto("计费业务计算 入参 appCode :{} ,billingGoodsId :{}",appCode,billingGoodsId);
            log.info(logDto.toString());

            // The locale is resolved before the goods lookup, so it is fetched even when billing
            // turns out not to apply.
            String userLocale = userService.getUserLangNameByUserId(user.getUserId(), user.getTenantId(), user.getToken());

            CacGoods cacRes = athenaCacService.getCacCurrentTenantGoods(user,billingGoodsId);
            //非零元购，免费版，期间付费，不进行流量计算
            if (Objects.nonNull(cacRes) && (cacRes.getPaymentType() == 0 || cacRes.getPaymentType() == 2)) {
                //查询用户是否开启计费冻结
                KMIsBillingGoodsResDTO isBillingDTO = agileDataCalculateConfigService.getIsBilling(user);
                // A missing billing answer or billing switched off denies with the localized
                // billing message.
                if (Objects.isNull(isBillingDTO) || !isBillingDTO.isBilling()) {
                    calculateCostResDTO.setMsg(messageUtil.getMessageByLangName("message.adt.cost.billing.msg",userLocale));
                    calculateCostResDTO.setCostFlag(false);
                    return calculateCostResDTO;
                }
                //在此判断是否足够扣减
                int reUsage = cacRes.getRemainingUsage();
                // Only positive remaining usage passes; this method checks but never deducts or
                // marks an event.
                if (reUsage > 0) {
                    return calculateCostResDTO;
                }
                //提示异常 ，消息需要讨论如果是重新生成 附加提问
                calculateCostResDTO.setMsg(messageUtil.getMessageByLangName("message.adt.cost.msg",userLocale));
                calculateCostResDTO.setCostFlag(false);
                return calculateCostResDTO;
            }
        } catch (Exception e) {
            // Exceptions are logged and the default allowed result is returned.
            log.info("计费异常：calculateCostByCode：{}", JsonUtils.objectToString(e.getMessage()));
        }
        return calculateCostResDTO;
    }

}
