/*
 * REST endpoints under /restful/service/config/smartUser for checking, listing, creating and
 * deleting smart-user configurations, and for searching users in a tenant. The create endpoint
 * adjusts each config in the request before saving. It stamps the current thread's user as creator
 * and applies a request-level tenant, and the other endpoints pass their input to
 * SmartUserConfigService unchanged.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.CheckSmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.CreateSmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.QuerySmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;
import com.drarenor.athena.agiledataquery.synonym.service.SmartUserConfigService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/config/smartUser")
public class SmartUserConfigController {

    private static final Logger log = LoggerFactory.getLogger(SmartUserConfigController.class);

    @Resource
    private SmartUserConfigService smartUserConfigService;

    @PostMapping("/check")
    public Object checkUser(@RequestBody CheckSmartUserRequest request) {
        return smartUserConfigService.checkUser(request);
    }

    @PostMapping("/getList")
    public Object getList(@RequestBody QuerySmartUserRequest request) {
        return smartUserConfigService.findList(request);
    }

    @PostMapping("/create")
    public Object create(@RequestBody CreateSmartUserRequest request) {
        // Reads the user bound to the current thread. When there is none, each config keeps
        // whatever createBy value it was posted with.
        AthenaUser user = AthenaUserLocal.getUser();
        if (null != user) {
            request.getConfigList().forEach(config -> config.setCreateBy(user.getUserName()));
        }
        // 请求中指定了租户时，统一设置到每条配置上
        if (StringUtils.isNotEmpty(request.getTenantId())) {
            request.getConfigList().forEach(config -> config.setTenantId(request.getTenantId()));
        }
        // Both stamping passes above must run before this call, because saveAll receives the same
        // list objects they modified.
        smartUserConfigService.saveAll(request.getConfigList());
        return null;
    }

    @PostMapping("/delete")
    public Object delete(@RequestBody DeleteVo request) {
        smartUserConfigService.delete(request);
        return null;
    }

    @GetMapping("/getUserList")
    public Object getUserList(String tenantId, String keyWord) {
        return smartUserConfigService.queryUserInTenant(tenantId, keyWord);
    }


}
