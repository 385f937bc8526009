/*
 * Builds a data.change.get request from a detection rule, sends it through the ESP client and
 * returns the client's result as the detection hits. The rule JSON gets its id, category and
 * version added. PARAM references in its dynamic_condition tree are replaced by values from the
 * parameter map. Keys the request does not carry are removed, and the rule is sent as the only
 * element of the rules list.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.LocalTimeUtil;
import com.drarenor.athena.cdme.pojo.dto.DetectionRequestDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.client.IEspClient;
import com.drarenor.athena.cdme.service.client.request.DataChangeGetParameter;
import com.drarenor.athena.cdme.service.client.request.EspSdkReq;
import com.drarenor.athena.cdme.service.facade.detection.data.IProcessDetectionService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/***
 * @Description: 扫描预警逻辑
 */
@Service("cdmeSCAN")
public class ScanDetectionService implements IProcessDetectionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanDetectionService.class);

    private final IEspClient espClient;

    public ScanDetectionService(IEspClient espClient) {
        this.espClient = espClient;
    }

    @Override
    public ResultDto<JSONArray> processDetection(Map<String, JSONObject> allParam, DetectionRequestDto requestDto) {

        EspSdkReq scanParam = buildParam(allParam, requestDto.getRuleModel(), requestDto.getTimeRange(),requestDto.getEoc());

        LOGGER.info("侦测调用ESP开始*************");
        ResultDto<JSONArray> scanResult = this.espClient.getChangeObjects(scanParam);
        LOGGER.info("侦测调用ESP结束*************");

        // The client result is returned as is, whether it reports success or failure.
        return scanResult;
    }

    private EspSdkReq buildParam(Map<String, JSONObject> allParam, MonitorRuleModel ruleModel, TimeRangeDto timeRange, EocDto eocDto) {

        DataChangeGetParameter parameter = new DataChangeGetParameter();
        // Enterprise and site numbers are sent blank. The tenant comes from the rule, and the eoc
        // travels separately in EspSdkReq.
        parameter.setEnterprise_no("");
        parameter.setSite_no("");
        parameter.setTenant_id(ruleModel.getTenantId());

        // 非自定义类型的扫描规则才带入时间区间
        if ("cdmeSCAN".equals(ruleModel.getCategory()) && !"CUSTOM".equals(ruleModel.getMonitorType())) {
            parameter.setDatetime_s(LocalTimeUtil.getDateTimeMs(timeRange.getStartTime()));
            parameter.setDatetime_e(LocalTimeUtil.getDateTimeMs(timeRange.getEndTime()));
        }

        // 解析侦测规则中的参数值
        JSONObject ruleObj = JsonUtil.getObject(ruleModel.getMonitorRule());
        ruleObj.put("rule_id", ruleModel.getRuleId());
        ruleObj.put("category", ruleModel.getCategory());
        ruleObj.put("version", "-1");
        // parseCondition edits the condition nodes reached from ruleObj and returns the same
        // object, so the removals below work on the substituted rule.
        ruleObj = parseCondition(allParam, ruleObj);
        // 删除ESP不识别的参数
        ruleObj.fluentRemove("dynamic_params")
                .fluentRemove("static_params")
                .fluentRemove("is_continue")
                .fluentRemove("is_polling_ids")
                .fluentRemove("is_deduplication")
                .fluentRemove("bk_info")
                .fluentRemove("chill_interval");

        List<JSONObject> rules = Collections.singletonList(ruleObj);
        parameter.setRules(rules);

        return new EspSdkReq<>(ruleModel, eocDto, parameter, "data.change.get");
    }

    /**
     * 解析动态条件参数值
     *
     * @param ruleObj 侦测规则
     * @return 解析动态条件后的侦测规则
     */
    protected JSONObject parseCondition(Map<String, JSONObject> allParam, JSONObject ruleObj) {

        // 收集、转化前端界面配置规则
        JSONObject conditionObj = ruleObj.getJSONObject("dynamic_condition");
        // A missing or empty dynamic_condition leaves the rule unchanged.
        if (CollectionUtil.isEmpty(conditionObj)) {
            return ruleObj;
        }

        recursionItems(allParam, conditionObj);

        return ruleObj;
    }

    /**
     * Walks the condition tree depth first. A node of type SINGLE is a leaf and is rewritten; any
     * other node must carry an items array, whose elements are visited in order. The walk returns
     * nothing and works only by changing nodes in place.
     */
    private void recursionItems(Map<String, JSONObject> allParam, JSONObject itemObj) {

        String type = itemObj.getString("type");
        // 处理叶子节点
        if ("SINGLE".equals(type)) {
            handleItem(allParam, itemObj);
            return;
        }
        itemObj.getJSONArray("items").forEach(item -> recursionItems(allParam, (JSONObject) item));
    }

    private void handleItem(Map<String, JSONObject> allParam, JSONObject itemObj) {

        // For IN and NOT_IN with PARAM, right holds a list of parameter keys. Example: right
        // [p1,p2] with p1 {type INT, value 3} and p2 {type INT, value 5} becomes right_value_type
        // INT and right the string [3,5]. A literal IN list is also turned into its JSON string.
        if ("IN".equals(itemObj.getString("op")) || "NOT_IN".equals(itemObj.getString("op"))) {
            if ("PARAM".equals(itemObj.getString("right_value_type"))) {
                JSONArray paramKeys = itemObj.getJSONArray("right");
                itemObj.put("right_value_type", allParam.get(paramKeys.get(0)).get("type"));
                itemObj.put("right", JsonUtil.getJsonString(getRightValue(itemObj.getString("right_value_type"), allParam, paramKeys)));
            } else {
                itemObj.put("right", JsonUtil.getJsonString(itemObj.get("right")));
            }
        } else {
            // Other operators take a single key in right: with p1 as above, right becomes 3 and
            // right_value_type INT. Literal values stay as they are. Every referenced key must
            // exist in allParam.
            if ("PARAM".equals(itemObj.getString("right_value_type"))) {
                itemObj.put("right_value_type", allParam.get(itemObj.get("right")).get("type"));
                itemObj.put("right", allParam.get(itemObj.get("right")).get("value"));
            }
        }
    }

    /**
     * Converts each key's value with the one type read from the first key. Types other than
     * STRING, INT, BOOLEAN and DECIMAL raise DYNAMIC_RULE_ILLEGAL.
     */
    private List getRightValue(String rightValType, Map<String, JSONObject> allParam, JSONArray paramKeys) {

        if ("STRING".equals(rightValType)) {
            return paramKeys.stream().map(key -> allParam.get(key).getString("value")).collect(Collectors.toList());
        }
        if ("INT".equals(rightValType)) {
            return paramKeys.stream().map(key -> allParam.get(key).getInteger("value")).collect(Collectors.toList());
        }
        if ("BOOLEAN".equals(rightValType)) {
            return paramKeys.stream().map(key -> allParam.get(key).getBoolean("value")).collect(Collectors.toList());
        }
        if ("DECIMAL".equals(rightValType)) {
            return paramKeys.stream().map(key -> allParam.get(key).getBigDecimal("value")).collect(Collectors.toList());
        }
        throw new BusinessException(ErrorCodeEnum.DYNAMIC_RULE_ILLEGAL);
    }
}
