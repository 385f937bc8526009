/*
 * Exposes GET /api/ania/v1/agora/refreshUserToken, which returns a new Agora user token for the
 * caller wrapped in a success ResultBean.
 */
package com.drarenor.athena.ania.token.userToken.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.token.userToken.service.AgoraUserTokenService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ania/v1/agora")
public class AgoraUserTokenController {

    @Autowired
    private AgoraUserTokenService agoraUserTokenService;

    /**
     * 刷新 user token
     */
    @GetMapping("/refreshUserToken")
    public ResultBean refreshUserToken(
            @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user
    ){
        // The user id comes from the auth request attribute; the service rejects an empty id with
        // a BusinessException.
        return ResultBean.success(agoraUserTokenService.buildUserToken(user.getUserId()));
    }

}
