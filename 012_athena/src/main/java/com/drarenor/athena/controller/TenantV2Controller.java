/*
 * REST endpoints under /tenant that return tenant lists for the caller. Each takes the token of
 * the current thread, delegates to TenantService or UserAuthProvider, and wraps the list in a
 * successful ResultDto.
 */
package com.drarenor.athena.controller;

import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.TenantDetailDto;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.service.tenant.TenantService;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 租户信息
 */
@Slf4j
@RestController
@RequiredArgsConstructor
@Validated
@RequestMapping("/tenant")
public class TenantV2Controller {

    private final TenantService tenantService;

    private final UserAuthProvider userAuthProvider;

    /**
     * 查询用户租户list
     */
    @GetMapping("queryUserTenants")
    public ResultDto<List<TenantDetailDto>> queryUserTenants() {
        List<TenantDetailDto> result = tenantService.queryUserTenantsV2(CurThreadInfoUtils.getToken());
        return ResultDto.createSuccess(result);
    }

    /**
     * Same flow as the method above, using the customer-tenant query of the service.
     */
    @GetMapping("queryCustomerTenants")
    public ResultDto<List<TenantDetailDto>> queryCustomerTenants() {
        List<TenantDetailDto> result = tenantService.queryCustomerTenants(CurThreadInfoUtils.getToken());
        return ResultDto.createSuccess(result);
    }

    /**
     * 自製件專用 查询用户所有租户
     */
    @GetMapping("/queryIndividualCaseUserTenants")
    public ResultDto<List<AuthorizedTenantInfo>> queryIndividualCaseUserTenants() {
        // The app code is checked first; when the check is false, the caller gets an empty list
        // instead of an error.
        Boolean isExist = userAuthProvider.checkAppExist("athena-lcdp-customcase", CurThreadInfoUtils.getToken());
        if (isExist) {
            // The same app code and the same thread token are passed on, so the tenants returned
            // belong to that app.
            List<AuthorizedTenantInfo> result = userAuthProvider.queryProdUserTenants(CurThreadInfoUtils.getToken(), "athena-lcdp-customcase");
            return ResultDto.createSuccess(result);
        }
        return ResultDto.createSuccess(new ArrayList<>());
    }

}
