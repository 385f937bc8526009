/*
 * Exposes three POST endpoints under /api/ai/agile/user/userDefine that query, submit and delete a
 * user's selection info for a scene. Each one takes the SceneSelectInfo JSON body and the
 * authenticated user from the request attribute digi-middleware-auth-user-data. It passes both to
 * MoreActionUserSelectService and wraps whatever that returns in an OK response through
 * ResponseEntityWrapper.
 */
package com.drarenor.athena.agiledataecho.controller;

import com.drarenor.athena.agiledataecho.domain.SceneSelectInfo;
import com.drarenor.athena.agiledataecho.service.MoreActionUserSelectService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户选择信息的添加，删除，查询
 */
@RestController
@RequestMapping("/api/ai/agile/user")
public class MoreActionUserSelectInfoController {
    @Autowired
    private MoreActionUserSelectService moreActionUserSelectService;

    /**
     * The auth attribute is marked not required, so authoredUser can be null here, and it is
     * handed to the service without a check.
     */
    @PostMapping("/userDefine/getUserSelectInfo")
    public ResponseEntity<?> queryUserSelectInfo(@RequestBody SceneSelectInfo selectInfo,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResponseEntityWrapper.wrapperOk(moreActionUserSelectService.queryMoreActionUserSelectInfo(selectInfo,authoredUser));
    }

    /**
     * Takes the same inputs as the query endpoint; the service's return value becomes the response
     * body.
     */
    @PostMapping("/userDefine/submitUserSelectInfo")
    public ResponseEntity<?> submitUserSelectInfo(@RequestBody SceneSelectInfo selectInfo,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResponseEntityWrapper.wrapperOk(moreActionUserSelectService.submitMoreActionUserSelectInfo(selectInfo,authoredUser));
    }

    /**
     * Deletion also uses POST with a SceneSelectInfo body, the same request shape as the other two
     * endpoints.
     */
    @PostMapping("/userDefine/deleteUserSelectInfo")
    public ResponseEntity<?> deleteUserSelectInfo(@RequestBody SceneSelectInfo selectInfo,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResponseEntityWrapper.wrapperOk(moreActionUserSelectService.deleteMoreActionUserSelectInfo(selectInfo,authoredUser));
    }
}
