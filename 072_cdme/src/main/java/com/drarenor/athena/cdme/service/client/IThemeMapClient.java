/*
 * Contract for rule data and callbacks: a tenant secret key by tenant id, and monitor and Cdc rule
 * info per router key, EocDto and token. It also covers action metadata by action sid, sync-result
 * callbacks carrying a status flag and message, and expire-rule queries.
 */
package com.drarenor.athena.cdme.service.client;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.request.ExpireRuleReq;
import com.drarenor.athena.cdme.service.client.response.ActionMetaDataRes;
import com.drarenor.athena.cdme.service.client.response.ExpireRuleRes;

public interface IThemeMapClient {

    String getTenantSecretKey(String tenantId);

    MonitorRuleDto getRuleInfo(String routerKey, EocDto eocDto, String token);

    MonitorCdcRuleDto getCdcRuleInfo(String routerKey, EocDto eocDto, String token);

    ActionMetaDataRes getActionMetaData(String actionSid);

    ResultDto<Void> syncRuleCallBack(String routerKey, String actionSid, boolean status, String message);

    ExpireRuleRes getExpireRule(ExpireRuleReq expireRuleReq);
}
