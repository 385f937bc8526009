/*
 * Feign client that asks IAM for an application's token, using the same base URL property and auth
 * headers as IamAppApi.
 */
package com.drarenor.athena.http.iam.api;

import com.drarenor.athena.http.iam.dto.GetAppTokenReqDto;
import com.drarenor.athena.http.iam.dto.IamAppInfo;
import com.drarenor.athena.http.iam.dto.ResultDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * IAM 应用 token 接口
 */
@FeignClient(name = "iamAppTokenApi", url = "${module.iam.domain}")
public interface IamAppTokenApi {

    /**
     * The body comes from GetAppTokenReqDto.of(code), and the returned IamAppInfo has an appToken
     * field for the result.
     */
    @PostMapping("/api/iam/v2/app/token")
    ResultDto<IamAppInfo> getAppToken(@RequestHeader("digi-middleware-auth-app") String appToken,
                                      @RequestHeader("digi-middleware-auth-user") String userToken,
                                      @RequestBody GetAppTokenReqDto reqDto);
}
