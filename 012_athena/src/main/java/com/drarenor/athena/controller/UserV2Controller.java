/*
 * REST endpoints under /user for login, logout, tenant switching and team lookup. Each delegates
 * to UserV2Service, TenantCreatorInfoService or UserAuthProvider and wraps the outcome in a
 * successful ResultDto. Switching tenants runs three steps in a fixed order: switch, then sync
 * creator info, then an optional init.
 */
package com.drarenor.athena.controller;

import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.SwitchTenantLoginResDto;
import com.drarenor.athena.dto.UserChangeTenantDto;
import com.drarenor.athena.dto.UserLoginDto;
import com.drarenor.athena.dto.UserLoginResDto;
import com.drarenor.athena.service.user.TenantCreatorInfoService;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.service.user.UserV2Service;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/user")
public class UserV2Controller {

    private final UserV2Service userV2Service;

    private final TenantCreatorInfoService tenantCreatorInfoService;

    private final UserAuthProvider userAuthProvider;

    /**
     * 用户登入v2
     */
    @PostMapping("/v2/login")
    public ResultDto<UserLoginResDto> v2Login(@RequestBody UserLoginDto userLoginDto) {
        // The response body is exactly what the service builds; any failure propagates out of this
        // method.
        UserLoginResDto res = userV2Service.login(userLoginDto);
        return ResultDto.createSuccess(res);
    }

    /**
     * 退出登入接口
     */
    @PostMapping("/logout")
    public ResultDto<Boolean> logout() {
        userV2Service.logout();
        // Success carries null data, and logout's outcome is not inspected.
        return ResultDto.createSuccess(null);
    }

    /**
     * 切换租户接口
     */
    @PostMapping("/changeTenantId")
    public ResultDto<SwitchTenantLoginResDto> changeTenant(@RequestBody UserChangeTenantDto userChangeTenantDto) {
        // The switch runs first; if it throws, the creator sync and the service-code init below
        // are skipped.
        SwitchTenantLoginResDto res = userV2Service.changeTenant(userChangeTenantDto.getTenantId());
        //同步租户对应创建者userId
        tenantCreatorInfoService.syncTenantCreatorInfo(userChangeTenantDto.getTenantId(),userChangeTenantDto.isTestTenant());
        //判断是否为体验单租户，如果是需要初始化service_code
        if (null != userChangeTenantDto.getExperience() && userChangeTenantDto.getExperience()) {
            userAuthProvider.tenantInitServiceCode(userChangeTenantDto.getTenantId());
        }
        return ResultDto.createSuccess(res);
    }

    @GetMapping("/tenantTeamId")
    public ResultDto<String> getTenantTeamId(){
        // The team id is looked up for the token bound to the current thread and returned as is,
        // which may be null.
        String tenantTeamId = userAuthProvider.getTenantTeamId(CurThreadInfoUtils.getToken());
        return ResultDto.createSuccess(tenantTeamId);
    }

}
