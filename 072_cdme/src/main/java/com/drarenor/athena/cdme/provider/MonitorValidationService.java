/*
 * Answers whether a project has an active flow. The projectCode and the optional eocMap from the
 * request body, plus the routerKey header, go to the orchestration client. The client's answer is
 * wrapped in ExistActiveProjectVO.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.vo.ExistActiveProjectVO;
import com.drarenor.athena.cdme.service.client.IScwokerClient;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 询问服务编排: 租户 (routerKey) 在请求体 projectCode 与 eocMap 下是否有执行中的流程
 */
@Service("cdmeMonitorValidationService")
public class MonitorValidationService implements IMonitorValidationService {

    private final IScwokerClient scwokerClient;

    public MonitorValidationService(IScwokerClient scwokerClient) {
        this.scwokerClient = scwokerClient;
    }

    @Override
    public ExistActiveProjectVO postExistActiveProject(String serviceDomain, String path, Map<String, String> headers) {
        // With no body, the client gets a null project code and an EocDto with all ids null.
        return postExistActiveProject(serviceDomain, path, headers, null);
    }

    @Override
    public ExistActiveProjectVO postExistActiveProject(String serviceDomain, String path, Map<String, String> headers, String requestBody) {
        JSONObject body = requestBody == null ? new JSONObject() : JsonUtil.getObject(requestBody);
        JSONObject eocMap = body.getJSONObject("eocMap");
        // A missing eocMap gives an EocDto with all ids null; a missing key inside it gives a null
        // id for that level.
        EocDto eocDto = eocMap == null ? new EocDto() : new EocDto(eocMap.getString("eocCompanyId"), eocMap.getString("eocSiteId"), eocMap.getString("eocRegionId"));
        // headers must not be null; a missing routerKey header passes null to the client.
        return new ExistActiveProjectVO(scwokerClient.existActiveProject(body.getString("projectCode"), headers.get("routerKey"), eocDto));
    }
}
