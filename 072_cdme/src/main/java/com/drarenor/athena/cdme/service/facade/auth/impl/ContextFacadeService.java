/*
 * Prepares the current DWServiceContext for handling work on behalf of a tenant. It puts the
 * tenant id in the routerKey header and in the profile, then stores a token in the context. One
 * method gets the token from ITokenFacadeService, and the other logs in with the tenant's
 * integration account through IIamClient. The context must be built this way before any client
 * reads the token from it.
 */
package com.drarenor.athena.cdme.service.facade.auth.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.facade.auth.ITokenFacadeService;

import org.springframework.stereotype.Service;

/**
 * 为消息处理建立租户的请求上下文: routerKey (租户)、租户 token 与 profile
 */
@Service("cdmeContextFacadeService")
public class ContextFacadeService implements IContextFacadeService {

    private final ITokenFacadeService tokenFacadeService;

    private final IIamClient iamClient;

    public ContextFacadeService(ITokenFacadeService tokenFacadeService, IIamClient iamClient) {
        this.tokenFacadeService = tokenFacadeService;
        this.iamClient = iamClient;
    }

    /**
     * 以 licenseKey 换得的租户 token
     */
    @Override
    public void constructContext(String tenantId) {
        // The tenant fields are set before the token is fetched, so they are already in place when
        // the token request runs.
        prepare(tenantId);
        DWServiceContext.getContext().setToken(tokenFacadeService.getTenantToken(tenantId));
    }

    /**
     * 以集成帐号登入的 token
     */
    @Override
    public void constructIntegrationContext(String tenantId) {
        prepare(tenantId);
        // A null integration or a blank token both end in IAM_GET_TOKEN_EMPTY. The routerKey and
        // tenantId written by prepare stay in the context even when this throws.
        JSONObject integration = iamClient.getIntegration(tenantId);
        String token = integration == null ? null : integration.getString("token");
        if (StringUtil.isBlank(token)) {
            throw new BusinessException(ErrorCodeEnum.IAM_GET_TOKEN_EMPTY);
        }
        DWServiceContext.getContext().setToken(token);
        // tenantSid is copied to the profile only when the response has that key, so a context
        // reused for another tenant may keep an earlier tenantSid.
        if (integration.containsKey("tenantSid")) {
            DWServiceContext.getContext().getProfile().put("tenantSid", integration.get("tenantSid"));
        }
    }

    private static void prepare(String tenantId) {
        DWServiceContext context = DWServiceContext.getContext();
        // The tenant id is written twice: as the routerKey request header and as tenantId in the
        // profile.
        context.getRequestHeader().put("routerKey", tenantId);
        context.getProfile().put("tenantId", tenantId);
    }
}
