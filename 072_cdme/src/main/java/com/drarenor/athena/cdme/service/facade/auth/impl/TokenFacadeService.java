/*
 * Gets a tenant's access token in two steps. The theme-map client supplies the tenant's secret
 * key, and the IAM client trades that key for a login response whose "token" field is returned.
 */
package com.drarenor.athena.cdme.service.facade.auth.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.facade.auth.ITokenFacadeService;

import org.springframework.stereotype.Service;

@Service("cdmeTokenFacadeService")
public class TokenFacadeService implements ITokenFacadeService {  
    private IThemeMapClient themeMapClient;

    private IIamClient iamClient;

    public TokenFacadeService(IThemeMapClient themeMapClient, IIamClient iamClient) {
        this.themeMapClient = themeMapClient;
        this.iamClient = iamClient;
    }

    @Override
    public String getTenantToken(String tenantId) {
        String secretKey  = themeMapClient.getTenantSecretKey(tenantId);
        // A blank secret key returns an empty string, not an error, so callers must treat "" as
        // "no token".
        if(StringUtil.isBlank(secretKey)){
            return "";
        }

        JSONObject iamResult = iamClient.getLoginResponse(secretKey);
        // An empty login response and a blank token raise the same IAM_GET_TOKEN_EMPTY error, so
        // callers cannot tell the two apart.
        if(iamResult.isEmpty()){
            throw new BusinessException(ErrorCodeEnum.IAM_GET_TOKEN_EMPTY);
        } else {
            String token = iamResult.getString("token");
            if(StringUtil.isBlank(token)){
                throw new BusinessException(ErrorCodeEnum.IAM_GET_TOKEN_EMPTY);
            }
            return  token;
        }
    }

}
