/*
 * Routes calls that insert, update, delete and read AgileDataConfig under /api/ai/agile/config to
 * AgileDataConfigService, passing the optional authenticated user along with each call. Insert,
 * update and delete all take the whole AgileDataConfig entity as the JSON body, and delete uses
 * POST with a body rather than a path id. This controller makes no null check on the body, so any
 * validation rests with the service. getUserValue is the only GET and needs nothing but the user.
 */
package com.drarenor.athena.adt.agileReport.controller.report;

import com.drarenor.athena.adt.agileReport.service.AgileDataConfigService;
import com.drarenor.athena.adt.domain.po.AgileDataConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desription 敏捷战报配置Controller
 */
@RestController
@RequestMapping("/api/ai/agile")
public class AgileDataConfigController {

    /**
     * Spring injects this field, and every handler delegates to it.
     */
    @Autowired
    private AgileDataConfigService agileDataConfigService;

    /**
     * 保存用户配置
     *
     * @param agileDataConfig 敏捷战报配置
     * @param user            user.
     * @return
     */
    @PostMapping("/config/insert")
    public ResponseEntity<?> insert(@RequestBody AgileDataConfig agileDataConfig, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The service's insert result is sent back as the body; a null user attribute reaches the
        // service as null.
        return ResponseEntityWrapper.wrapperOk(agileDataConfigService.insert(agileDataConfig, user));
    }

    /**
     * 更新用户配置
     *
     * @param agileDataConfig
     * @param user
     * @return
     */
    @PostMapping("/config/update")
    public ResponseEntity<?> update(@RequestBody AgileDataConfig agileDataConfig, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Update receives the full entity, so the fields it changes are decided by the service.
        return ResponseEntityWrapper.wrapperOk(agileDataConfigService.update(agileDataConfig, user));
    }

    /**
     * 删除用户配置
     *
     * @param agileDataConfig agileDataConfig
     * @param user            user
     * @return
     */
    @PostMapping("/config/delete")
    public ResponseEntity<?> delete(@RequestBody AgileDataConfig agileDataConfig, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Delete identifies the record from the posted entity, not from the URL.
        return ResponseEntityWrapper.wrapperOk(agileDataConfigService.delete(agileDataConfig, user));
    }

    /***
     * 获取用户配置值
     * @param user user
     * @return
     */
    @GetMapping("/config/getUserValue")
    public ResponseEntity<?> getUserValue(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // With no auth attribute the user is null, and the service decides what value to return.
        return ResponseEntityWrapper.wrapperOk(agileDataConfigService.getUserValue(user));
    }
}
