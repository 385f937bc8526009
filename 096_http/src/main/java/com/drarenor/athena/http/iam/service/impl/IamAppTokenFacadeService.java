/*
 * Implements that lookup by wrapping the code in a request DTO, passing it with both tokens to the
 * injected IamAppTokenApi, and unwrapping the ResultDto it returns. A successful result with data
 * yields that data's app token; any other result is logged with its message and raised as a
 * BusinessException.
 */
package com.drarenor.athena.http.iam.service.impl;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.http.iam.api.IamAppTokenApi;
import com.drarenor.athena.http.iam.dto.GetAppTokenReqDto;
import com.drarenor.athena.http.iam.dto.IamAppInfo;
import com.drarenor.athena.http.iam.dto.ResultDto;
import com.drarenor.athena.http.iam.service.AppTokenService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@RequiredArgsConstructor
@Service
public class IamAppTokenFacadeService implements AppTokenService {

    protected final IamAppTokenApi iamAppTokenApi;


    @Override
    public String findAppTokenByCode(String appToken,String token, String code) {
        ResultDto<IamAppInfo> appTokenResp = iamAppTokenApi.getAppToken(appToken, token, GetAppTokenReqDto.of(code));
        // Both checks must pass: a result marked successful but carrying null data still takes the
        // failure branch.
        if (appTokenResp.getSuccess() && appTokenResp.getData() != null) {
            IamAppInfo data = appTokenResp.getData();
            return data.getAppToken();
        } else {
            log.error("获取应用token失败: {}", appTokenResp.getMessage());
            throw new BusinessException("获取应用token失败: " + appTokenResp.getMessage());
        }
    }
}
