/*
 * Declares a Feign client for registering an application with IAM. The base URL comes from the
 * module.iam.domain property. The app token and user token are sent in the same two headers used
 * for GMC.
 */
package com.drarenor.athena.integration.assembly.iam.api;

import com.drarenor.athena.http.iam.dto.ResultDto;
import com.drarenor.athena.integration.assembly.iam.dto.application.IamCreateApplicationRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

@FeignClient(name = "iamApplicationApi", url = "${module.iam.domain}")
public interface IamApplicationApi {

    /**
     * The Long inside the ResultDto is the value IAM returns for the registration.
     */
    @PostMapping("/api/iam/v2/app/register")
    ResultDto<Long> createApplication(@RequestHeader("digi-middleware-auth-app") String appToken,
                                      @RequestHeader("digi-middleware-auth-user") String userToken,
                                      @RequestBody IamCreateApplicationRequest request);
}
