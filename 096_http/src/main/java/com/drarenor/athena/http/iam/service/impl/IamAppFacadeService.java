/*
 * Implements AppService by passing each call to IamAppApi and unwrapping the returned ResultDto. A
 * response that is not successful or carries no data becomes a BusinessException.
 */
package com.drarenor.athena.http.iam.service.impl;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.http.iam.api.IamAppApi;
import com.drarenor.athena.http.iam.dto.IamAppInfo;
import com.drarenor.athena.http.iam.dto.IamAppTokenReqDto;
import com.drarenor.athena.http.iam.dto.ResultDto;
import com.drarenor.athena.http.iam.service.AppService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class IamAppFacadeService implements AppService {
    /**
     * Set through the Lombok-generated constructor and used by both methods.
     */
    protected final IamAppApi iamAppApi;

    @Override
    public boolean checkAppExist(String appToken, String userToken, String appCode){
        ResultDto<Boolean> result = iamAppApi.checkAppExist(appToken, userToken, appCode);
        // A null response, a false success flag or missing data fails the check, while a valid
        // false answer is returned rather than thrown.
        if (result == null || !result.getSuccess() || result.getData() == null) {
            log.warn("IAM应用检查失败，appCode: {}, result: {}", appCode, result);
            throw new BusinessException("IAM应用存在检查失败！");
        }
        log.info("检查IAM应用是否存在，appCode: {},exist:{}", appCode, result.getData());
        // Data was checked non-null above, so unboxing it to boolean here cannot fail.
        return result.getData();
    }

    @Override
    public String findAppTokenByCode(String appToken, String token, String code){
        //查询应用信息
        ResultDto<IamAppInfo> appInfoResp = iamAppApi.fetchAppInfo(appToken, token, IamAppTokenReqDto.of(code));
        // The code is wrapped with IamAppTokenReqDto.of, and a failed or empty response raises a
        // BusinessException carrying the service message.
        if (!appInfoResp.getSuccess() || appInfoResp.getData() == null) {
            log.error("获取应用token失败: {}", appInfoResp.getMessage());
            throw new BusinessException("获取应用token失败: " + appInfoResp.getMessage());
        }
        IamAppInfo data = appInfoResp.getData();
        // Only the app token of the fetched app info is returned.
        return data.getAppToken();
    }
}
