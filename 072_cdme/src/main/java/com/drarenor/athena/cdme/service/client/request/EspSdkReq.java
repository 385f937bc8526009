/*
 * Request for an ESP service call. It holds the tenant, operating unit, service product and name,
 * and the rule id sent as the datakey. The parameter object is wrapped into a std_data body. It
 * can be built from a rule model, which supplies the tenant, product and rule id.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 调用 ESP 服务: 租户、运营单元、服务产品与服务名, 参数放在 std_data.parameter
 */
@Data
public class EspSdkReq<T extends BaseEspParameter> {

    /**
     * hostVer and hostAcct default to these fixed values, and the constructors never change them.
     */
    private String hostVer = "1.0";

    private String hostAcct = "athena";

    private String tenantId;

    private EocDto eocDto;

    private String serviceProd;

    private String serviceName;

    private String ruleId;

    private T parameter;

    public EspSdkReq(MonitorRuleModel ruleModel, EocDto eocDto, T parameter, String serviceName) {
        // The rule's productName becomes serviceProd, and its ruleId becomes the datakey value.
        this(ruleModel.getTenantId(), eocDto, ruleModel.getProductName(), parameter, ruleModel.getRuleId(), serviceName);
    }

    public EspSdkReq(String tenantId, EocDto eocDto, String serviceProd, T parameter, String ruleId, String serviceName) {
        this.tenantId = tenantId;
        this.eocDto = eocDto;
        this.serviceProd = serviceProd;
        this.parameter = parameter;
        this.ruleId = ruleId;
        this.serviceName = serviceName;
    }

    /**
     * datakey: 规则 id
     */
    public Map<String, String> getDatakey() {
        // A new map is built on each call, holding a single rule_id entry with null kept if ruleId
        // is null.
        Map<String, String> datakey = new HashMap<>(2);
        datakey.put("rule_id", ruleId);
        return datakey;
    }

    /**
     * Builds a body shaped as std_data holding parameter, for example std_data with parameter set
     * to the given object, and serializes it with JsonUtil.
     */
    public String getBodyJsonString() {
        JSONObject stdData = new JSONObject();
        stdData.put("parameter", parameter);
        JSONObject body = new JSONObject();
        body.put("std_data", stdData);
        return JsonUtil.getJsonString(body);
    }
}
