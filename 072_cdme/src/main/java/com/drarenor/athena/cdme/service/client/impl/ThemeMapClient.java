/*
 * Wraps HTTP calls to the ThemeMap (KG) service for rules, action metadata, expired rules,
 * rule-sync callbacks and tenant license keys, each through the inherited post helper with the
 * token of the current DWServiceContext. getRuleInfo and getCdcRuleInfo send the same nested
 * config body to the same rule URL and reject an empty reply or empty "response" node with KG_400.
 * Each then hands that node to a parser that copies fields into a model and strips identity and
 * metadata keys. getTenantSecretKey signs its request with an MD5 digest and AES-decodes the
 * returned string. getErrorCodeByHttpStatus overrides the base-class hook that turns HTTP failure
 * statuses into KG error codes.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.DWResponseUtil;
import com.drarenor.athena.cdme.core.util.LocalTimeUtil;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.SecurityUtil;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.RuleExtensionDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.client.request.ActionMetaDataReq;
import com.drarenor.athena.cdme.service.client.request.ExpireRuleReq;
import com.drarenor.athena.cdme.service.client.request.SyncRuleCallBackReq;
import com.drarenor.athena.cdme.service.client.response.ActionMetaDataRes;
import com.drarenor.athena.cdme.service.client.response.ExpireRuleRes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * @description: KG
 **/
@Service("cdmeThemeMapClient")
public class ThemeMapClient extends AbstractExecuteClient implements IThemeMapClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThemeMapClient.class);

    /**
     * Map keys used by licenseKeyParam for the request source, the signing timestamp and the MD5
     * signature.
     */
    public static final String LICENSEKEY_REQUEST_FROM = "requestFrom";
    public static final String LICENSEKEY_TIMESTAMP = "timestamp";
    public static final String LICENSEKEY_KEY = "key";
    /**
     * Key under which getExpireRule sends the list of component names it asks about.
     */
    private static final String COMPONENT = "component";


    @Override
    public String getTenantSecretKey(String tenantId) {
        // The request carries tenantId, requestFrom, timestamp and an MD5 key built from them, so
        // the signature is tied to this call's timestamp.
        Map<String,Object> licenseKeyParam = licenseKeyParam(tenantId);
        JSONObject httpRespOjb = post(ConfigConstant.POST_THEMEMAP_LICENSEKEY_URL, licenseKeyParam, DWServiceContext.getContext().getToken(), JSONObject.class);
        // Fails when the reply is empty or its status field is not 200; fastjson's getIntValue
        // yields 0 for a missing status, so a reply without one also fails.
        if(!CollectionUtil.isNotEmpty(httpRespOjb) || 200 != httpRespOjb.getIntValue("status")){
            LOGGER.error("侦测调用ThemeMap获取LicenseKey异常，返回结果为[{}]",httpRespOjb);
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        LOGGER.info("侦测调用ThemeMap获取LicenseKey成功！");
        // The license key comes back as an encoded string under "response", which is passed
        // through SecurityUtil.decodeAES before being returned.
        String data = httpRespOjb.getString("response");
        // An empty payload is treated like a failed call and raises KG_400, even though it is
        // logged at info level.
        if(StringUtil.isEmpty(data)){
            LOGGER.info("侦测调用ThemeMap获取LicenseKey为空！");
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        return SecurityUtil.decodeAES(data);
    }

    /**
     * 构建licenseKey请求参数
     * @param tenantId
     * @return
     */
    private Map<String, Object> licenseKeyParam(String tenantId) {
        Map<String,Object> param = new HashMap<>(8);
        long timestamp = System.currentTimeMillis();
        // Digest input is tenantId, the configured request source, the timestamp and the
        // configured MD5 key, concatenated in that order; for tenant "t1" and timestamp 1000 the
        // text is "t1" + source + "1000" + key. The same timestamp is put in the map so the
        // receiver can rebuild the text.
        String key = SecurityUtil.getMd5Hex(tenantId + ConfigConstant.THEMEMAP_LICENSEKEY_REQUEST_FROM + timestamp + ConfigConstant.THEMEMAP_LICENSEKEY_MD5_KEY);
        param.put("tenantId", tenantId);
        param.put(LICENSEKEY_REQUEST_FROM, ConfigConstant.THEMEMAP_LICENSEKEY_REQUEST_FROM);
        param.put(LICENSEKEY_TIMESTAMP, timestamp);
        param.put(LICENSEKEY_KEY,key);
        return param;
    }
    /**
     * 根据租户id、eoc参数、侦测规则id来获取thememap中对应的侦测规则
     *
     * @param tenantId      租户id
     * @param eocDto        eoc参数
     * @param ruleId 侦测规则id
     * @return
     */
    @Override
    public MonitorRuleDto getRuleInfo(String tenantId, EocDto eocDto, String ruleId) {
        // Request body has the shape {"config":{"tenantId":..,"ruleId":..,"eocMap":..}}, with the
        // EOC DTO serialized as a nested object.
        Map<String,Object> config = new HashMap<>(4);
        config.put("tenantId", tenantId);
        config.put("ruleId", ruleId);
        config.put("eocMap", eocDto);
        Map<String,Object> param = new HashMap<>(1);
        param.put("config", config);
        LOGGER.info("侦测调用ThemeMap获取侦测规则请求参数:[{}]", JsonUtil.getJsonString(param));
        JSONObject responseObj = post(ConfigConstant.THEMEMAP_MONITORRULE_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
        LOGGER.info("侦测调用ThemeMap获取侦测规则返回结果:[{}]", JsonUtil.getJsonString(responseObj));
        // Two separate checks: the whole reply being empty, then its "response" node being empty;
        // both raise KG_400 but log different messages.
        if (CollectionUtil.isEmpty(responseObj)) {
            LOGGER.error("请求参数为：{},thememap侦测规则数据返回为空！", JsonUtil.getJsonString(param));
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        JSONObject ruleObj = responseObj.getJSONObject("response");
        if (CollectionUtil.isEmpty(ruleObj)) {
            LOGGER.error("请求参数为：{},thememap侦测规则返回response节点为空！", JsonUtil.getJsonString(param));
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        // The parser mutates ruleObj, which is the node inside responseObj; responseObj is not
        // used after this call.
        return parseRuleObj(ruleObj);
    }

    /**
     * Same request and URL as getRuleInfo; only the parser differs, building a CDC rule model
     * instead of a polling rule with a trigger.
     */
    @Override
    public MonitorCdcRuleDto getCdcRuleInfo(String tenantId, EocDto eocDto, String ruleId) {
        Map<String, Object> config = new HashMap<>(4);
        config.put("tenantId", tenantId);
        config.put("ruleId", ruleId);
        config.put("eocMap", eocDto);
        Map<String, Object> param = new HashMap<>(1);
        param.put("config", config);
        LOGGER.info("侦测调用ThemeMap获取侦测规则请求参数:[{}]", JsonUtil.getJsonString(param));
        JSONObject responseObj = post(ConfigConstant.THEMEMAP_MONITORRULE_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
        LOGGER.info("侦测调用ThemeMap获取侦测规则返回结果:[{}]", JsonUtil.getJsonString(responseObj));
        if (CollectionUtil.isEmpty(responseObj)) {
            LOGGER.error("请求参数为：{},thememap侦测规则数据返回为空！", JsonUtil.getJsonString(param));
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        JSONObject ruleObj = responseObj.getJSONObject("response");
        if (CollectionUtil.isEmpty(ruleObj)) {
            LOGGER.error("请求参数为：{},thememap侦测规则返回response节点为空！", JsonUtil.getJsonString(param));
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        return parseCdcRuleObj(ruleObj);
    }

    private MonitorCdcRuleDto parseCdcRuleObj(JSONObject ruleObj) {
        // The model is built from the complete object here, before the keys below are removed.
        MonitorRuleCdcModel ruleModel = new MonitorRuleCdcModel(ruleObj);
        // Category is captured first because "category" is one of the keys removed next.
        String category = ruleObj.getString("category");
        // Strips identity and metadata keys in place; later reads use only keys not in this list,
        // such as action_params, change_type and the EOC ids.
        ruleObj
                .fluentRemove("rule_id")
                .fluentRemove("tenant_id")
                .fluentRemove("action_type")
                .fluentRemove("action_id")
                .fluentRemove("product_name")
                .fluentRemove("standard_polling_rules")
                .fluentRemove("monitor_action_id")
                .fluentRemove("category")
                .fluentRemove("product_uid")
                .fluentRemove("extension")
        ;
        // action_params is read as a JSON array and stored on the model as its JSON text.
        ruleModel.setActionParams(ruleObj.getJSONArray("action_params").toJSONString());
        ruleModel.setChangeType(ruleObj.getString("change_type"));
        // Empty EOC company and site ids are stored as null rather than as empty strings.
        ruleModel.setEocCompanyId(StringUtil.emptyToNull(ruleObj.getString("eoc_company_id")));
        ruleModel.setEocSiteId(StringUtil.emptyToNull(ruleObj.getString("eoc_site_id")));
        ruleModel.setStartTime(LocalTimeUtil.parseTime(ruleObj.getString("start_time")));
        // MQTT rules reuse the table and database columns: the topic becomes the table name and
        // the source becomes the database name.
        if("MQTT".equals(category)){
            ruleModel.setTableName(ruleObj.getString("mqttTopic"));
            ruleModel.setDbName(ruleObj.getString("mqttSource"));
            // An empty or absent conversionFilterCondition array is stored as null, not as "[]".
            if(CollectionUtil.isNotEmpty(ruleObj.getJSONArray("conversionFilterCondition"))){
                ruleModel.setConversionFilterCondition(ruleObj.getJSONArray("conversionFilterCondition").toJSONString());
            } else {
                ruleModel.setConversionFilterCondition(null);
            }
            // For MQTT rules a missing or unparsable start_time falls back to the current time;
            // other categories keep whatever parseTime returned.
            if(Objects.isNull(ruleModel.getStartTime())){
                ruleModel.setStartTime(LocalTimeUtil.now());
            }
            // filter_condition is optional for MQTT and stored as null when absent.
            if(Objects.isNull(ruleObj.getJSONArray("filter_condition"))){
                ruleModel.setFilterCondition(null);
            } else {
                ruleModel.setFilterCondition(ruleObj.getJSONArray("filter_condition").toJSONString());
            }
            // Category is set explicitly only on the MQTT branch.
            ruleModel.setCategory(category);
        } else {
            // Non-MQTT CDC rules read table_name, change_fields and filter_condition, with both
            // arrays stored as JSON text.
            ruleModel.setTableName(ruleObj.getString("table_name"));
            ruleModel.setChangeFields(ruleObj.getJSONArray("change_fields").toJSONString());
            ruleModel.setFilterCondition(ruleObj.getJSONArray("filter_condition").toJSONString());
        }
        return new MonitorCdcRuleDto(ruleModel);
    }

    /**
     * 解析thememap返回的侦测规则数据
     *
     * @param ruleObj 从thememap返回的规则信息
     * @return 解析好的规则数据
     */
    private MonitorRuleDto parseRuleObj(JSONObject ruleObj) {
        // The rule model reads ruleObj before any keys are removed below.
        MonitorRuleModel ruleModel = new MonitorRuleModel(ruleObj);
        MonitorTriggerModel triggerModel = new MonitorTriggerModel();
        // Every category other than cdmeREPORT and MQTT needs standard_polling_rules; those two
        // keep an empty MonitorTriggerModel.
        if ((!"cdmeREPORT".equals(ruleModel.getCategory())) && (!"MQTT".equals(ruleModel.getCategory()))) {
            JSONArray triggerParam = ruleObj.getJSONArray("standard_polling_rules");
            // A polling category with no schedule entries fails with RULE_SCHEDULE_EMPTY instead
            // of producing a rule that never triggers.
            if (CollectionUtil.isEmpty(triggerParam)) {
                throw new BusinessException(ErrorCodeEnum.RULE_SCHEDULE_EMPTY);
            } else {
                triggerModel = new MonitorTriggerModel(ruleModel.getRuleId(), ruleModel.getTenantId(), triggerParam.toJSONString());
            }
        }
        JSONObject extensionConfig = ruleObj.getJSONObject("extension");
        // An absent or empty extension node gives a default RuleExtensionDto, so callers get a
        // non-null extension.
        RuleExtensionDto extensionDto = CollectionUtil.isEmpty(extensionConfig) ? new RuleExtensionDto() : extensionConfig.toJavaObject(RuleExtensionDto.class);
        // After the trigger and extension have been taken out, the same identity and metadata keys
        // are stripped so that they do not reach the stored rule text.
        ruleObj
                .fluentRemove("rule_id")
                .fluentRemove("tenant_id")
                .fluentRemove("action_type")
                .fluentRemove("action_id")
                .fluentRemove("product_name")
                .fluentRemove("standard_polling_rules")
                .fluentRemove("monitor_action_id")
                .fluentRemove("category")
                .fluentRemove("product_uid")
                .fluentRemove("extension")
        ;
        // WriteMapNullValue keeps keys whose value is null in the stored monitor rule JSON instead
        // of dropping them.
        ruleModel.setMonitorRule(JsonUtil.getJsonString(ruleObj, SerializerFeature.WriteMapNullValue));
        return new MonitorRuleDto(ruleModel, triggerModel, extensionDto);
    }

    /**
     * 根据actionId获取action元数据
     *
     * @param actionId actionId
     * @return 元数据
     */
    @Override
    public ActionMetaDataRes getActionMetaData(String actionId) {
        ActionMetaDataReq requestParam = new ActionMetaDataReq(actionId);
        LOGGER.info("侦测调用ThemeMap获取action元数据请求参数:{}", requestParam);
        JSONObject responseObj = post(ConfigConstant.THEMEMAP_ACTIONMETADATA_URL, requestParam, DWServiceContext.getContext().getToken(), JSONObject.class);
        LOGGER.info("侦测调用ThemeMap获取action元数据返回结果:{}", responseObj);
        // DWResponseUtil.convertResponse maps the raw reply to a ResultDto; any unsuccessful
        // result is reported as KG_400 and its detail is dropped.
        ResultDto<ActionMetaDataRes> rs = DWResponseUtil.convertResponse(responseObj, ActionMetaDataRes.class);
        if (!rs.getSuccess()) {
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        return rs.getData();
    }

    @Override
    public ResultDto<Void> syncRuleCallBack(String transactionId, String ruleId, boolean syncSuccess, String errorMsg) {
        try {
            // The boolean outcome is sent as the string "success" or "failure".
            String success = syncSuccess ? "success" : "failure";
            SyncRuleCallBackReq req = new SyncRuleCallBackReq(transactionId, ruleId, success, errorMsg);
            Map<String, SyncRuleCallBackReq> param = new HashMap<>();
            // The callback body wraps the request under a single "syncResult" key.
            param.put("syncResult", req);
            LOGGER.info("侦测调用ThemeMap回调同步规则结果请求参数:{}", req);
            // The reply body is not inspected; only an exception from post marks the callback as
            // failed.
            post(ConfigConstant.THEMEMAP_SYNC_RULE_CALLBACK_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
            LOGGER.info("侦测调用ThemeMap回调同步规则结果成功");
        } catch (DWRuntimeException e) {
            // DWRuntimeException keeps its own error code in the fail result.
            LOGGER.error("侦测调用ThemeMap回调同步规则结果失败", e);
            return ResultHelper.generateFailResult(e.getErrorCode(), null);
        } catch (Exception e) {
            // Any other exception is reported with the generic KG_OTHER_ERR code.
            LOGGER.error("侦测调用ThemeMap回调同步规则结果失败", e);
            return ResultHelper.generateFailResult(ErrorCodeEnum.KG_OTHER_ERR);
        }
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ExpireRuleRes getExpireRule(ExpireRuleReq expireRuleReq) {
        // The tenant, app code and event type are copied from the request object, and the
        // component filter is fixed to the single name "MonitorRule".
        Map<String, Object> param = new HashMap<>(8);
        param.put("tenantId", expireRuleReq.getTenantId());
        param.put("appCode", expireRuleReq.getAppCode());
        param.put("eventType", expireRuleReq.getEventType());
        param.put(COMPONENT, Arrays.asList("MonitorRule"));
        LOGGER.info("侦测调用ThemeMap获取过期应用规则请求参数:[{}]", JsonUtil.getJsonString(param));
        JSONObject responseObj = post(ConfigConstant.THEMEMAP_EXPIRE_RULE_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
        LOGGER.info("侦测调用ThemeMap获取过期应用规则返回结果:[{}]", JsonUtil.getJsonString(responseObj));
        // Same success check as getActionMetaData: an unsuccessful conversion raises KG_400.
        ResultDto<ExpireRuleRes> rs = DWResponseUtil.convertResponse(responseObj, ExpireRuleRes.class);
        if (!rs.getSuccess()) {
            throw new BusinessException(ErrorCodeEnum.KG_400);
        }
        return rs.getData();
    }

    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        // A missing status maps to the generic code, the same as any status not listed below.
        if (null == httpStatus) {
            return ErrorCodeEnum.KG_OTHER_ERR;
        }
        // Only 500, 502, 503 and 504 get their own KG codes; all others, including 4xx, fall
        // through to KG_OTHER_ERR.
        switch (httpStatus) {
            case INTERNAL_SERVER_ERROR:
                return ErrorCodeEnum.KG_500;
            case BAD_GATEWAY:
                return ErrorCodeEnum.KG_502;
            case SERVICE_UNAVAILABLE:
                return ErrorCodeEnum.KG_503;
            case GATEWAY_TIMEOUT:
                return ErrorCodeEnum.KG_504;
            default:
                return ErrorCodeEnum.KG_OTHER_ERR;
        }
    }
}
