/*
 * Captures a report query submission as a replayable service call and keeps it in the condition
 * cache DAO. cacheConditionData validates the action and builds headers from the auth context. It
 * strips uiBot entries and undeclared fields from the submitted data and wraps what is left in a
 * std_data.parameter body. It then stores the JSON for one hour and returns the generated hash
 * code together with a report resource id looked up from the theme map service. The other public
 * methods read, delete or re-expire an entry by that hash code.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.request.ResetCacheDataExpireReq;
import com.drarenor.athena.atmc.domain.ActionServiceInfo;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.report.convert.ConverterInstanceHolder;
import com.drarenor.athena.atmc.report.dao.ConditionCacheDao;
import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.ConditionCacheDataDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ReportConditionCacheServiceImpl implements ReportConditionCacheService {

    private static final Logger log = LoggerFactory.getLogger(ReportConditionCacheServiceImpl.class);

    /**
     * 1 * 60 in MINUTES gives entries a lifetime of 60 minutes when they are first cached.
     */
    private static final Long CONDITION_CACHE_TTL = 1 * 60L;
    private static final TimeUnit CONDITION_CACHE_TTL_UNIT = TimeUnit.MINUTES;

    private static final String SYNC = "sync";

    @Resource
    private StringRedisTemplate stringRedisTemplate;
    @Resource
    private ThemeMapService themeMapService;
    @Resource
    private ConditionCacheDao conditionCacheDao;

    @Override
    public CacheResponseDTO cacheConditionData(HttpServletRequest request, Map submitAction) {
        log.info("cacheConditionData submitAction:{}", JsonUtils.objectToString(submitAction));
        // The submission must hold a non-empty "action" map; anything else is rejected before any
        // cache write.
        Map action = (Map) submitAction.get("action");
        if(MapUtils.isEmpty(action)){
            throw new IllegalArgumentException("action is empty.");
        }
        // serviceId arrives as a generic map, so it is serialized and parsed again to bind it to
        // ActionServiceInfo.
        ActionServiceInfo serviceInfo = JsonUtils.jsonToObject(
                JsonUtils.objectToString(action.get("serviceId")), ActionServiceInfo.class);
        // getHeaders may overwrite the service info's tenant_id, and since the same object is
        // cached below, that change is stored as well.
        Map<String, String> headers = this.getHeaders(serviceInfo, serviceInfo.getProxyToken(), request.getHeader("locale"));
        ConditionCacheDataDTO cacheData = new ConditionCacheDataDTO();
        // 服务信息
        cacheData.setActionServiceInfo(serviceInfo);
        // 业务单元
        if(null != action.get("businessUnit")){
            // A top-level businessUnit takes precedence over the one nested in executeContext; if
            // both are missing, none is set.
            cacheData.setBusinessUnit((Map) action.get("businessUnit"));
        }
        else if(null != action.get("executeContext") && null != ((Map)action.get("executeContext")).get("businessUnit")){
            cacheData.setBusinessUnit((Map) ((Map)action.get("executeContext")).get("businessUnit"));
        }
        // 请求头
        cacheData.setHeaders(headers);

        Map<String, Object> submitData = (Map)submitAction.get("data");
        // A missing actionParams list still drops uiBot keys but skips field filtering.
        Map<String, Object> finalSubmitData =  filterSubmitDataByActionParams(submitData, (List)action.get("actionParams"));
        // 请求体
        Map<String, Object> serviceParam = this.convertData(finalSubmitData);
        cacheData.setBody(JsonUtils.objectToString(serviceParam));

        // 是否同步
        cacheData.setSync(SYNC.equals(String.valueOf(action.get("invokeType"))));
        // 拓展信息
        Map extendParas = new HashMap();
        extendParas.put("moduleId","REPORT");
        // 用户id
        extendParas.put("userId", this.getAuthoredUser().getUserId());
        if(null !=action.get("executeContext")){
            extendParas.put("iamActionId",((Map)action.get("executeContext")).get("tmActivityId"));
        }
        cacheData.setExtendParas(extendParas);
        String cacheValue = JsonUtils.objectToString(cacheData);

        // The DAO generates the hash code, and that code is the key for all later reads, deletes
        // and expiry resets.
        String hashCode = this.conditionCacheDao.addConditionCacheData(cacheValue,CONDITION_CACHE_TTL, CONDITION_CACHE_TTL_UNIT);

        // This is the same executeContext.tmActivityId stored as iamActionId; it falls back to an
        // empty string when any level is missing.
        String reportCode = Optional.ofNullable(submitAction.get("action"))
                .map(tmpAction -> ((Map) tmpAction).get("executeContext"))
                .map(executeContext -> ((Map) executeContext).get("tmActivityId"))
                .map(value -> value.toString())
                .orElse("") ;
        String resId = parseReportResId(reportCode, request.getHeader("locale"), finalSubmitData);
        CacheResponseDTO resultMap = new CacheResponseDTO();
        resultMap.setHashCode(hashCode);
        try{
            // A logging failure is swallowed so that it cannot stop the hash code from being
            // returned.
            log.info("[report-cache-{}] 过滤前：{}， 过滤后：{}", hashCode, JsonUtils.objectToString(submitData), JsonUtils.objectToString(finalSubmitData));
        }catch (Exception e){

        }
        resultMap.setResId(resId);
        log.info("cacheConditionData rtn:{}", JsonUtils.objectToString(resultMap));
        return resultMap;
    }

    // 过滤提交的数据，只保留需要缓存的部分
    private Map<String, Object> filterSubmitDataByActionParams(Map<String, Object> submitData, List<Map<String, Object>> actionParams) {
        // The top-level map is a new copy, but its values are still the objects held by
        // submitData, so the nested maps edited below are shared with the caller.
        Map<String, Object> submitDataTmp = new HashMap<>();
        if(MapUtils.isNotEmpty(submitData)) {
            for(Map.Entry<String, Object> entry : submitData.entrySet()) {
                // 第一步过滤掉有uiBot前缀的报表
                if(!entry.getKey().startsWith("uiBot")) {
                    submitDataTmp.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if(CollectionUtils.isEmpty(actionParams) || MapUtils.isEmpty(submitDataTmp)){
            return submitDataTmp;
        }
        // 第二步过滤掉submitData里不在actionParams里的数据
        Map<String, Object> reservedNameConverterMap = new HashMap<>();
        for(Map<String, Object> actionParam : actionParams) {
            // Every action param needs a non-null name. Only dotted names count:
            // "condition.activityId" keeps key "activityId" with its typeConverter, and a name
            // without a dot adds nothing.
            String fullName = actionParam.get("name").toString();
            String[] names = StringUtils.split(fullName, '.');
            if(1 < names.length) {  // name形如condition.activityId时，取点号后的部分
                reservedNameConverterMap.put(names[1],actionParam.get("typeConverter"));
            }
        }
        // If no param name has a prefix, the data keeps every non-uiBot field.
        if(MapUtils.isEmpty(reservedNameConverterMap)) {  // 没有带前缀的参数时不过滤
            return submitDataTmp;
        }
        for(Map.Entry<String, Object> submitDataEntry: submitDataTmp.entrySet()) {
            // Each value must be a map or a list of maps. Every map is rewritten in place, so list
            // elements are filtered without rebuilding the list.
            if(submitDataEntry.getValue() instanceof List){
                List<Map<String, Object>> dataList = (List)submitDataEntry.getValue();
                for(Map<String, Object> data:dataList){
                    this.reserveParams(data, reservedNameConverterMap);
                }
            }
            else{
                this.reserveParams((Map)submitDataEntry.getValue(), reservedNameConverterMap);
            }
        }
        return submitDataTmp;
    }

    /**
     * Rewrites data so that it holds exactly the reserved keys, converting each value whose
     * typeConverter is set. For example, {activityId: "A", x: 1} with reserved {activityId: null,
     * state: null} becomes {activityId: "A", state: null}, because absent keys are added with null
     * values.
     */
    private void reserveParams(Map<String, Object> data, final Map<String, Object> reservedNameConverterMap) {
        Map<String, Object> reservedData = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = reservedNameConverterMap.entrySet();
        for(Map.Entry<String, Object> entry : entries) {
            Object value = data.get(entry.getKey());
            if(null != entry.getValue()){
                // 按typeConverter转换参数值
                String converterName = entry.getValue().toString().trim();
                value = ConverterInstanceHolder.convert(value, TmReportParamsMappingDTO.ConvertConfig.builder().type(converterName).build());
            }
            reservedData.put(entry.getKey(), value);
        }
        // Clearing and refilling the same map, instead of returning a new one, is what makes the
        // filtering visible through the shared references held by the caller.
        data.clear();
        data.putAll(reservedData);
    }

    /**
     * Code running on behalf of a proxy user is attributed to that user rather than to the
     * signed-in account.
     */
    private AuthoredUser getAuthoredUser() {
        return null != AppAuthContextHolder.getContext().getProxyAuthoredUser() ?
                AppAuthContextHolder.getContext().getProxyAuthoredUser() : AppAuthContextHolder.getContext().getAuthoredUser();
    }

    /**
     * Each non-uiBot entry must be null, a map or a list; the map, or the list's first element if
     * any, has its fields merged into one condition, and later entries overwrite equal keys.
     */
    private String parseReportResId(String reportCode, String locale, Map<String, Object> pageData) {
        // 汇总各非uiBot数据的第一条作为查询条件
        Map condition = new HashMap();
        for(Map.Entry<String, Object> entry : pageData.entrySet()) {
            if(!entry.getKey().startsWith("uiBot")) {
                Object entryValue = entry.getValue();
                Object firstData = entryValue instanceof List ? (CollectionUtils.isEmpty((List) entryValue) ? null : ((List) entryValue).get(0)) : entryValue;
                Map realConditionData = Optional.ofNullable(firstData).map(value -> (Map)value).orElse(new HashMap<>());
                condition.putAll(realConditionData);
            }
        }
        // The lookup is scoped by the current tenant and by reportCode as the statement code.
        AuthoredUser authoredUser = this.getAuthoredUser();
        Map params = new HashMap();
        params.put("condition", condition);
        params.put("tenantId", authoredUser.getTenantId());
        params.put("statementCode", reportCode);

        String resId = null;
        Map<String, String> resIdMap = new HashMap<>();
        try {
            // Any failure of the theme map call counts as "no resource id" rather than failing the
            // cache request.
            resIdMap = themeMapService.getReportResId(authoredUser.getToken(), params);
        } catch (Exception ex) {
            resIdMap = new HashMap<>();
        }
        if(MapUtils.isNotEmpty(resIdMap)){
            // A locale-specific entry wins: for locale "en_US" the key "resId_en_US" is tried
            // first, then plain "resId". An empty response gives null.
            resId = resIdMap.get("resId_" + locale);
            if(StringUtils.isBlank(resId)){
                resId = resIdMap.get("resId");
            }
        }
        return resId;
    }

    /**
     * Builds {std_data: {parameter: {...}}}. enterprise_no and site_no are seeded first, so
     * submitted fields with those names replace them; a null input leaves only those two entries.
     */
    public Map<String, Object>  convertData(Map<String, Object> realParams) {
        Map<String, Object> serviceParam = new HashMap<>();
        Map<String, Object> std_data = new HashMap<>();
        Map<String, Object> parameter = new HashMap<>();
        serviceParam.put("std_data",std_data);
        std_data.put("parameter",parameter);
        parameter.put("enterprise_no","");
        parameter.put("site_no","");
        if(null != realParams){
            realParams.forEach((itemKey,itemValue)->{
                // 第一步过滤掉有uiBot前缀的报表
                if(!itemKey.startsWith("uiBot")){
                    parameter.put(itemKey,itemValue);
                }
            });
        }
        return serviceParam;
    }

    /**
     * Token priority: an explicit proxy token, then the context proxy token (which also sets
     * serviceInfo's tenant_id to the proxy user's tenant), then the signed-in user's token; with
     * none of these, no token header is set.
     */
    private Map getHeaders(ActionServiceInfo serviceInfo, String proxyToken, String local) {
        Map<String, String> headers = new HashMap<>();
        if (proxyToken != null) {
            headers.put("token", proxyToken);
        } else if (AppAuthContextHolder.getContext().getProxyAuthoredUser() != null) {
            AuthoredUser proxyAuthoredUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
            serviceInfo.setTenant_id(proxyAuthoredUser.getTenantId());
            headers.put("token", AppAuthContextHolder.getContext().getProxyToken());
        } else if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
            headers.put("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        }
        if (!headers.containsKey("routerKey")) {
            // routerKey comes from the logging MDC first, then from the proxy user's tenant, then
            // from the signed-in user's tenant.
            String routerKey = MDC.get("routerKey");
            if (StringUtils.isNotBlank(routerKey)) {
                headers.put("routerKey", routerKey);
            } else if (AppAuthContextHolder.getContext().getProxyAuthoredUser() != null) {
                headers.put("routerKey", AppAuthContextHolder.getContext().getProxyAuthoredUser().getTenantId());
            } else if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                headers.put("routerKey", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            }
        }
        // locale is always written, even when the request had no locale header and the value is
        // null.
        headers.put("locale", local);
        return headers;
    }



    @Override
    public ConditionCacheDataDTO getCachedConditionData(String shorterAddress) {
        log.info("查询缓存的报表查询条件，key: {}", shorterAddress);
        String cacheValue = this.conditionCacheDao.getConditionCacheData(shorterAddress);
        // A missing, expired or blank entry yields an empty DTO rather than null, so callers must
        // check its fields to detect a miss.
        if(StringUtils.isBlank(cacheValue)){
            return new ConditionCacheDataDTO();
        }
        return JsonUtils.jsonToObject(cacheValue, ConditionCacheDataDTO.class);
    }

    @Override
    public Boolean clearCachedConditionData(String key) {
        return this.conditionCacheDao.removeConditionCacheData(key);
    }

    @Override
    public Boolean resetCacheExpireTimeByHashCode(ResetCacheDataExpireReq resetCacheDataExpireReq) {
        String key = resetCacheDataExpireReq.getHashCode();
        // Both the hash code and the timeout are required; either one missing raises
        // ATMC_MISSING_PARAMETER.
        if(StringUtils.isBlank(key) || Objects.isNull(resetCacheDataExpireReq.getTimeout())){
            throw ErrorCodeEnum.ATMC_MISSING_PARAMETER.getBusinessException();
        }
        // The timeout is read in hours here, while the initial lifetime was set in minutes; a
        // timeout of 2 means two hours.
        return this.conditionCacheDao.updateExpireTime(resetCacheDataExpireReq.getHashCode(), resetCacheDataExpireReq.getTimeout(), TimeUnit.HOURS);

    }

    private boolean redisToMongoFlag(){
        return JaProperty.getBoolean("redisToMongoFlag", true);
    }
}
