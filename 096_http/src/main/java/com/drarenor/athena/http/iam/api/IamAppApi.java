/*
 * Feign client for IAM application calls against the base URL in module.iam.domain. Both methods
 * send the app token and the user token as headers and return a ResultDto, so callers check
 * success before reading data. Under Feign's default handling, a non-2xx reply throws instead of
 * returning.
 */
package com.drarenor.athena.http.iam.api;

import com.drarenor.athena.http.iam.dto.IamAppInfo;
import com.drarenor.athena.http.iam.dto.IamAppTokenReqDto;
import com.drarenor.athena.http.iam.dto.ResultDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * IAM 应用接口
 */
@FeignClient(name = "iamAppApi", url = "${module.iam.domain}")
public interface IamAppApi {

    /**
     * Sends the application code as the code query parameter; data tells whether IAM has that
     * code.
     */
    @GetMapping("/api/iam/v2/app/exist")
    ResultDto<Boolean> checkAppExist(@RequestHeader("digi-middleware-auth-app") String appToken,
                                     @RequestHeader("digi-middleware-auth-user") String userToken,
                                     @RequestParam("code") String appCode);

    /**
     * Posts the code as JSON; build the body with IamAppTokenReqDto.of(code).
     */
    @PostMapping("/api/iam/v2/app/info")
    ResultDto<IamAppInfo> fetchAppInfo(@RequestHeader("digi-middleware-auth-app") String appToken,
                                       @RequestHeader("digi-middleware-auth-user") String userToken,
                                       @RequestBody IamAppTokenReqDto reqDto);
}
