/*
 * Static helpers for the monitoring flow. They decide whether a rule run continues, and they turn
 * a rule's dynamic_params and static_params JSON into a map from name to {value, target, type}.
 * That map then feeds the parameter maps handed to the execution engine, or a data.change.sql.get
 * request. The parse methods run first: buildExecutionParam filters their output by target, and
 * transformToDynamicCondition reshapes it into the condition array that
 * buildDataChangeSqlGetRequest embeds. The remaining methods build colon- or dash-separated key
 * strings and map change ops to names, and the class holds no state.
 */
package com.drarenor.athena.cdme.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.pojo.dto.parse.DynamicParamDto;
import com.drarenor.athena.cdme.pojo.dto.parse.DynamicRuleDto;
import com.drarenor.athena.cdme.pojo.dto.parse.StaticParamDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.client.request.DataChangeSqlGetParameter;
import com.drarenor.athena.cdme.service.client.request.EspSdkReq;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 通用函数
 */
public final class MonitorHelper {

    private MonitorHelper() {
        // do nothing
    }

    /**
     * @param category    监控类型
     * @param monitorRule 解析的规则体
     * @return boolean
     */
    public static boolean isGoOn(String category, String monitorRule) {
        // Scheduled polling rules always continue. Every other category continues only when the
        // rule JSON's is_continue field reads exactly "true", so a missing field or any other text
        // yields false.
        if ("cdmeSCHEDULE".equals(category)) {
            // 轮询扫描的方式，无需读取上一节点是否继续判断，始终往下发送
            return true;
        }
        // 其他方式，需要读取上一节点，进行判断
        return "true".equals(JsonUtil.getObject(monitorRule).getString("is_continue"));
    }

    /**
     * True only when is_polling_ids reads exactly "true"; a missing key gives false.
     */
    public static boolean isPollingIds(String monitorRule) {
        return "true".equals(JsonUtil.getObject(monitorRule).getString("is_polling_ids"));
    }

    /**
     * 是否返回失败
     *
     * @param result
     * @return
     */
    public static boolean isResultFail(ResultDto result) {
        return !result.getSuccess();
    }

    /**
     * @param ruleModel
     * @param eocDto
     * @param monitorData
     * @param allParams
     * @return
     */
    public static Map<String,Object> buildExecutionParam( MonitorRuleModel ruleModel, EocDto eocDto, JSONArray monitorData, Map<String, JSONObject> allParams,String buildType) {
        //区分是哪个模块的参数日志，例如是monitor的还是action的
        Map<String, Object> sysParam = new HashMap<>(4);
        // With a buildType other than monitorAction or action, url stays empty, tempList is a bare
        // Object and extendParamMap stays empty.
        String actionId ="";
        Object paras = new Object();
        if ("monitorAction".equals(buildType)) {
            actionId = ruleModel.getMonitorActionId();
            Map<String, String> parameter = new HashMap<>(8);
            allParams.forEach((key, value) -> {
                //判断是否是monitorAction部分的参数日志
                boolean isContains = Arrays.asList(value.getString("target").split(",")).contains("MONITOR_ACTION");
                if (isContains) {
                    parameter.put(key, value.getString("value"));
                }
            });
            // The monitorAction call gets its parameters as a single-element list of name-to-value
            // strings, and its extendParamMap stays empty.
            paras = Collections.singletonList(parameter);
        }else if ("action".equals(buildType)) {
            // For action, ACTION-tagged values go into extendParamMap instead, and the monitored
            // rows pass through as tempList. A "MONITOR_ACTION" token does not match "ACTION",
            // because the check compares whole tokens.
            allParams.forEach((key, value) -> {
                //判断是否是action部分的参数日志
                boolean isContains = Arrays.asList(value.getString("target").split(",")).contains("ACTION");
                if (isContains) {
                    sysParam.put(key, value.getString("value"));
                }
            });
            actionId = ruleModel.getActionId();
            paras = monitorData;
        }
        Map<String, Object> executionParams = new HashMap<>(8);
        // 参数名与执行引擎 ExecuteService.post(url, tenantId, tempList, temp, extendParamMap) 一致
        executionParams.put("extendParamMap", sysParam);
        executionParams.put("url", actionId);
        executionParams.put("tempList", paras);
        executionParams.put("tenantId", ruleModel.getTenantId());
        executionParams.put("temp", eocDto.toUnderLineMap());
        return executionParams;
    }

    /**
     * 构建action对象
     *
     * @param monitorRuleCdcModel
     * @param eocDto
     * @param monitorData
     * @return
     */
    public static Map<String, Object> buildCdcExecutionParam( MonitorRuleCdcModel monitorRuleCdcModel, EocDto eocDto, JSONArray monitorData) {
        // Unlike buildExecutionParam, there is no extendParamMap entry here.
        Map<String, Object> executionParams = new HashMap<>(8);
        executionParams.put("url", monitorRuleCdcModel.getActionId());
        executionParams.put("tempList", monitorData);
        executionParams.put("tenantId", monitorRuleCdcModel.getTenantId());
        executionParams.put("temp", eocDto.toUnderLineMap());
        return executionParams;
    }

    /**
     * 构建redis监控的key
     *
     * @param ruleModel
     * @param eocDto
     * @return
     */
    public static String buildRedisKey(MonitorRuleModel ruleModel, EocDto eocDto) {
        // Uses the rule's tenant, id and product, but the EOC company and site come from the
        // passed eocDto, not from the rule.
        return buildRedisKey(ruleModel.getTenantId(), ruleModel.getRuleId(), eocDto.getEocCompanyId(), eocDto.getEocSiteId(), ruleModel.getProductName());
    }

    /**
     * 构建redis监控的key
     *
     * @param tenantId
     * @param ruleId
     * @param eocDto
     * @return
     */
    public static String buildRedisKey(String tenantId, String ruleId, EocDto eocDto) {
        // Passes an empty product name, so the key ends with a trailing colon, e.g.
        // "monitor:t1:r1:c1:s1:".
        return buildRedisKey(tenantId, ruleId, eocDto.getEocCompanyId(), eocDto.getEocSiteId(), "");
    }

    /**
     * Dash-separated form with no product segment: tenant t1, rule r1, null company and site s1
     * give "monitor-t1-r1--s1-".
     */
    public static String buildOldRedisKey(String tenantId, String ruleId, EocDto eocDto) {
        return "monitor-" + tenantId + "-" +
                ruleId + "-" +
                StringUtil.nullToEmpty(eocDto.getEocCompanyId()) + "-" +
                StringUtil.nullToEmpty(eocDto.getEocSiteId()) + "-";
    }

    /**
     * 生成key值
     *
     * @param tenantId
     * @param ruleId
     * @param eocCompanyId
     * @param eocSiteId
     * @param productName
     * @return
     */
    public static String buildRedisKey(String tenantId, String ruleId, String eocCompanyId, String eocSiteId, String productName) {
        // A null company or site becomes an empty segment, while a null tenant, rule or product is
        // concatenated as the text "null". Tenant t1, rule r1, company null, site s1 and product p
        // give "monitor:t1:r1::s1:p".
        return "monitor:" + tenantId + ":" +
                ruleId + ":" +
                StringUtil.nullToEmpty(eocCompanyId) + ":" +
                StringUtil.nullToEmpty(eocSiteId) + ":" + productName;
    }

    /**
     * 跨级情况下，产生新的key,用于拿到上级维度总id
     *
     * @param ruleModel
     * @param eocDto
     * @return
     */
    public static String buildCrossLevelRedisKey(MonitorRuleModel ruleModel, EocDto eocDto) {
        // Produces exactly the same string as buildRedisKey(MonitorRuleModel, EocDto).
        return buildRedisKey(ruleModel.getTenantId(), ruleModel.getRuleId(), eocDto.getEocCompanyId(), eocDto.getEocSiteId(), ruleModel.getProductName());
    }

    /**
     * 构建规则锁的key
     *
     * @param ruleModel
     * @return
     */
    public static String buildLockKey(MonitorRuleModel ruleModel) {
        // Unlike the monitor keys, this takes company and site from the rule model itself and has
        // no prefix, e.g. "t1:r1:c1:s1:p".
        return ruleModel.getTenantId() + ":" +
                ruleModel.getRuleId() + ":" +
                StringUtil.nullToEmpty(ruleModel.getEocCompanyId()) + ":" +
                StringUtil.nullToEmpty(ruleModel.getEocSiteId()) + ":" +
                ruleModel.getProductName();
    }

    /**
     * Same segments as buildLockKey, joined with dashes.
     */
    public static String buildOldLockKey(MonitorRuleModel ruleModel) {
        return ruleModel.getTenantId() + "-" +
                ruleModel.getRuleId() + "-" +
                StringUtil.nullToEmpty(ruleModel.getEocCompanyId()) + "-" +
                StringUtil.nullToEmpty(ruleModel.getEocSiteId()) + "-" +
                ruleModel.getProductName();
    }

    /**
     * 构建规则区间限制key
     *
     * @param ruleModel
     * @return
     */
    public static String buildIntervelLimitKey(MonitorRuleModel ruleModel) {
        // Same segments as buildLockKey under a "monitoring:" prefix, which keeps it apart from
        // the "monitor:" keys.
        return "monitoring:" +
                ruleModel.getTenantId() + ":" +
                ruleModel.getRuleId() + ":" +
                StringUtil.nullToEmpty(ruleModel.getEocCompanyId()) + ":" +
                StringUtil.nullToEmpty(ruleModel.getEocSiteId()) + ":" +
                ruleModel.getProductName();
    }


    /**
     * 构建规则key
     *
     * @param tenantId
     * @param db
     * @param tableName
     * @param changeType
     * @return
     */
    public static String buildCdcRuleKey(String tenantId, String db, String tableName, String changeType) {
        // There is no null handling: a null part is written as "null". A normal call gives e.g.
        // "cdme-cdc:t1:db1:orders:update".
        return "cdme-cdc:" +
                tenantId + ":" +
                db + ":" +
                tableName + ":" + changeType;
    }

    /**
     * 构建规则key,为了一个规则的不同eoc
     *
     * @param ruleCdcModel
     * @return
     */
    public static String buildCdcRuleSubKey(MonitorRuleCdcModel ruleCdcModel) {
        // Separates entries of one rule by EOC company and site. Nulls become empty segments, so
        // rule r1 with no EOC gives "r1::".
        return ruleCdcModel.getRuleId() + ":" +
                StringUtil.nullToEmpty(ruleCdcModel.getEocCompanyId()) + ":" +
                StringUtil.nullToEmpty(ruleCdcModel.getEocSiteId());
    }

    /**
     * 构建topic下各groupid的routing key
     */
    public static String buildCdcTopicRouteKey(String topicName, String groupName) {
        return "monitorCDC_TopicRelationship:" +
                topicName + ":" + groupName;
    }

    /**
     * 构建tenantsid的key
     *
     * @param tenantsid
     * @return
     */
    public static String buildCdcTsid(String tenantsid) {
        return "monitorCDC_TSID:" + tenantsid;
    }

    /**
     * 截取当前时间的 年月 格式
     *
     * @param dateTime
     * @return
     */
    public static String getDate(String dateTime) {
        // Takes the first seven characters and swaps dashes for underscores, so a value shaped
        // "yyyy-MM-dd HH:mm:ss" becomes "yyyy_MM". Input shorter than seven characters throws
        // StringIndexOutOfBoundsException.
        return dateTime.substring(0, 7).replace('-', '_');
    }

    public static int calculateWeight(EocDto eocDto) {
        // A null EOC weighs 0; otherwise the DTO computes its own weight.
        return null == eocDto ? 0 : eocDto.calculateWeight();
    }

    /**
     * 解析动态参数
     *
     * @param ruleObject
     * @param category
     * @param timeRange  时间范围
     * @return
     */
    public static Map<String, JSONObject> parseDynamicParams(JSONObject ruleObject, String category, TimeRangeDto timeRange) {
        Map<String, JSONObject> resultMap = new HashMap<>();
        JSONArray dynamicParams = ruleObject.getJSONArray("dynamic_params");
        // A missing or empty dynamic_params array yields an empty map rather than an error.
        if (CollectionUtil.isEmpty(dynamicParams)) {
            return resultMap;
        }
        List<DynamicParamDto> dynamicParamDtos = dynamicParams.toJavaList(DynamicParamDto.class);
        for (DynamicParamDto paramDto : dynamicParamDtos) {

            //获取动态参数基准
            LocalDateTime referTime;
            String sourceName = paramDto.getSourceName();
            // Only two reference sources exist: last_monitor_time maps to the range start and
            // monitor_time to the range end. A blank or unknown name throws
            // DYNAMIC_RULE_CONFIG_ERR and aborts the whole parse, discarding parameters already
            // built.
            if (StringUtil.isBlank(sourceName)) {
                throw new BusinessException(ErrorCodeEnum.DYNAMIC_RULE_CONFIG_ERR);
            } else if (sourceName.equals("last_monitor_time")) {
                referTime = timeRange.getStartTime();
            } else if (sourceName.equals("monitor_time")) {
                referTime = timeRange.getEndTime();
            } else {
                throw new BusinessException(ErrorCodeEnum.DYNAMIC_RULE_CONFIG_ERR);
            }

            //组装规则
            DynamicRuleDto ruleDto = paramDto.getRule();
            JSONObject valObject = new JSONObject();

            //配置动态参数
            if (null != ruleDto && StringUtil.isNotBlank(ruleDto.getPeriod())) {
                // A period means a relative time is computed from the reference. dateType joins
                // paramType and timeType with an underscore, so P and T give "P_T".
                String dateType = paramDto.getParamType() + "_" + ruleDto.getTimeType();
                String tempVal = LocalTimeUtil.getDateTime(referTime, ruleDto.getPeriod(), ruleDto.getRange(),
                        ruleDto.getDay(), ruleDto.getAddDay(), dateType);
                // The computed string is re-formatted only when fomart is set, and a null result
                // is stored as an empty string.
                tempVal = formatDateByConfig(tempVal, ruleDto.getFomart());
                valObject.put("value", StringUtil.nullToEmpty(tempVal));
                //存在按照指定格式直接格式化的情况(一般可能用不上 先特性保留)
            } else if (null != ruleDto && StringUtil.isNotBlank(ruleDto.getFomart())) {
                // Without a period but with a format, the reference time is formatted directly; a
                // null reference time stores a null value.
                valObject.put("value", formatDateByConfig(referTime, ruleDto.getFomart()));
                //正常情况 该字段直接为 动态参数 不填写 直接传输本身
            } else {
                // Default case: the reference time in the millisecond datetime format, or null
                // when the range lacks that end.
                String tmp = null == referTime ? null : referTime.format(LocalTimeUtil.DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS);
                valObject.put("value", tmp);
            }
            // parseParamTarget supplies a category default when paramTarget is blank.
            valObject.put("target", parseParamTarget(category, paramDto.getParamTarget()));

            // type is recorded only for these two categories; for other categories
            // transformToDynamicCondition later reads it as null.
            if("cdmeSCAN".equals(category) || "cdmeSQL_SCRIPT".equals(category)){
                valObject.put("type", paramDto.getParamType());
            }

            // Parameters sharing a name overwrite one another, and the later array entry wins.
            resultMap.put(paramDto.getParamName(), valObject);
        }

        return resultMap;
    }


    /**
     * 获取固定参数
     *
     * @param ruleObject
     * @param category
     * @return
     */
    public static Map<String, JSONObject> parseStaticParams(JSONObject ruleObject, String category) {
        Map<String, JSONObject> resultMap = new HashMap<>();
        JSONArray staticParams = ruleObject.getJSONArray("static_params");
        // Same empty-array rule as parseDynamicParams. Static values are copied as given, with no
        // type and no time handling.
        if (CollectionUtil.isEmpty(staticParams)) {
            return resultMap;
        }
        List<StaticParamDto> dtos = staticParams.toJavaList(StaticParamDto.class);
        dtos.forEach(dto -> {
            JSONObject tempObject = new JSONObject();
            tempObject.put("value", dto.getParamValue());
            tempObject.put("target", parseParamTarget(category, dto.getParamTarget()));
            // A duplicate paramName overwrites the earlier entry.
            resultMap.put(dto.getParamName(), tempObject);
        });
        return resultMap;
    }


    /**
     * 重新格式化时间
     *
     * @param time   时间
     * @param format 已经给format
     * @return
     */
    private static String formatDateByConfig(String time, String format) {
        // A blank format or time returns the input unchanged.
        if (!StringUtil.isBlank(format) && !StringUtil.isBlank(time)) {
            // The parse pattern is chosen by length: ten characters or fewer use DATE_FORMATTER,
            // longer strings the millisecond datetime formatter. Input matching neither throws
            // DateTimeParseException, and an invalid pattern throws IllegalArgumentException from
            // ofPattern.
            DateTimeFormatter dateTimeFormatter = time.length() > 10 ? LocalTimeUtil.DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS : LocalTimeUtil.DATE_FORMATTER;
            LocalDateTime temp = LocalDateTime.parse(time, dateTimeFormatter);
            return temp.format(DateTimeFormatter.ofPattern(format));
        }
        return time;
    }

    /**
     * 转换时间格式
     *
     * @param time
     * @param format
     * @return
     */
    private static String formatDateByConfig(LocalDateTime time, String format) {
        // Called only with a non-blank format; a null time yields null instead of throwing.
        if (null == time) return null;
        return time.format(DateTimeFormatter.ofPattern(format));
    }


    /**
     * 根据配置,当target配置为null或为空字符串时进行特殊给定
     *
     * @param category
     * @param paramTarget 配置
     * @return
     */
    private static String parseParamTarget(String category, String paramTarget) {
        // A configured target is kept as is. A blank one falls back to MONITOR_ACTION for cdmeAPI,
        // SCAN for cdmeSCAN and "" otherwise, so the result is never null.
        if (StringUtil.isNotBlank(paramTarget)) {
            return paramTarget;
        } else {
            if ("cdmeAPI".equals(category)) {
                return "MONITOR_ACTION";
            } else if ("cdmeSCAN".equals(category)) {
                return "SCAN";
            } else {
                return "";
            }
        }
    }

    public static JSONArray transformToDynamicCondition(Map<String, JSONObject> allParam) {
        JSONArray condition = new JSONArray();
        // Each entry becomes {name, type, value}, in the map's unsorted iteration order. Entries
        // without a type, such as static parameters, get a null type.
        allParam.forEach((k, v) -> {
            JSONObject valObject = new JSONObject();
            valObject.put("name", k);
            valObject.put("type", v.getString("type"));
            valObject.put("value", v.getString("value"));
            condition.add(valObject);
        });
        return condition;
    }

    public static EspSdkReq buildDataChangeSqlGetRequest(String ruleId, String tenantId, String productName, JSONArray dynamicConditions, JSONObject rule, EocDto eocDto) {
        DataChangeSqlGetParameter parameter = new DataChangeSqlGetParameter();
        JSONArray rules = new JSONArray();
        JSONObject tempRule = new JSONObject();

        // fluentRemove strips these keys from the caller's rule object itself, not from a copy, so
        // the caller no longer sees them after this call.
        rule.fluentRemove("dynamic_params")
                .fluentRemove("static_params")
                .fluentRemove("is_continue")
                .fluentRemove("is_polling_ids")
                .fluentRemove("is_deduplication")
                .fluentRemove("bk_info")
                .fluentRemove("return_columns")
                .fluentRemove("eocLevel")
                .fluentRemove("join_params")
                .fluentRemove("alias")
                .fluentRemove("table")
                .fluentRemove("monitor_type")
                .fluentRemove("dynamic_condition");

        // The remaining fields are copied, then script, rule_id and dynamic_condition are
        // overwritten.
        tempRule.putAll(rule);
        // script must be present, or this line throws NullPointerException. Its text is turned
        // into bytes with the platform default charset before Base64 encoding.
        tempRule.put("script", Base64.getEncoder().encodeToString(rule.getString("script").getBytes()));
        tempRule.put("rule_id", ruleId);
        tempRule.put("dynamic_condition", dynamicConditions);
        // The request always carries exactly one rule, addressed to the data.change.sql.get
        // service.
        rules.add(tempRule);

        parameter.setRules(rules);

        return new EspSdkReq<>(tenantId, eocDto, productName, parameter, ruleId, "data.change.sql.get");
    }

    public static String getChangeType(String op){
        // Anything other than "u" or "c", including null or "r", maps to "delete".
        if("u".equals(op)){
            return "update";
        } else if("c".equals(op)){
            return "create";
        } else {
            return "delete";
        }
    }
}
