/*
 * Exposes user screen endpoints under /restful/service/knowledgegraph/screen, delegating each to
 * the injected IScreenService after light checks on the request. The permission query chooses
 * between a per-user and a general service overload based on which optional parameters are
 * supplied. The other handlers read values from a Map body and reject missing required ones with a
 * DWBusinessException coded "500".
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfigDTO;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/restful/service/knowledgegraph/screen")
public class ScreenController {

    private static final Logger log = LoggerFactory.getLogger(ScreenController.class);


    @Autowired
    private IScreenService screenService;

    @GetMapping("/userPermissionScreen")
    public Object userPermissionScreen(@RequestParam List<String> type,
                                       @RequestParam(required = false) List<String> appCodes,
                                       @RequestParam(required = false) String userId) throws DWBusinessException {
        // The per-user overload is used only when userId is non-empty and appCodes has at least
        // one entry. A userId of "u1" with appCodes omitted, or appCodes given without a userId,
        // falls back to the type-only overload, which receives neither value.
        if (StringUtils.isNotEmpty(userId) && CollectionUtils.isNotEmpty(appCodes)){
            return this.screenService.getUserPermissionScreen(userId, type, appCodes);
        }else {
            return this.screenService.getUserPermissionScreen(type);
        }
    }

    @PostMapping("/querySceneByApp")
    public Object querySceneByApp(@RequestBody Map<String,Object> body) throws Exception {
        // appCodes is not validated here and reaches the service as null when the key is absent.
        List<String> appCodes = (List<String>) body.get("appCodes");
        return this.screenService.postQuerySceneByApp(appCodes);
    }

    @PostMapping("/addUserScreen")
    public Object addUserScreen(@RequestBody Map<String,Object> body) throws Exception {
        // The config value is round-tripped through JSON into the DTO, and a config that parses to
        // null is rejected below.
        UserScreenConfigDTO config = JSON.parseObject(JSON.toJSONString(body.get("config")), UserScreenConfigDTO.class);
        if (config == null) {
            throw new DWBusinessException("500", "大屏配置不能为空");
        }
        return this.screenService.postAddUserScreen(config);
    }

    @PostMapping("/deleteUserScreen")
    public Object deleteUserScreen(@RequestBody Map<String,Object> body) throws Exception {
        List<String> codes = (List<String>) body.get("codes");
        // codes must be a non-empty list before the deletion is delegated.
        if (codes == null || codes.isEmpty()) {
            throw new DWBusinessException("500", "大屏代码列表不能为空");
        }
        return this.screenService.postDeleteUserScreen(codes);
    }

    @PostMapping("/queryUserScreen")
    public UserScreenConfig queryUserScreen(@RequestBody Map<String,Object> body) throws Exception {
        // The direct cast requires code to be a JSON string; a numeric value makes the cast throw
        // before the blank check runs.
        String code = (String) body.get("code");
        if (code == null || code.trim().isEmpty()) {
            throw new DWBusinessException("500", "大屏代码不能为空");
        }
        return this.screenService.postQueryUserScreen(code);
    }

    @PostMapping("/queryUserScreenByCode")
    public Object queryUserScreenByCode(@RequestBody Map<String,Object> body) throws Exception {
        // Same rule as queryUserScreen; the two differ in the service method they call and in
        // their declared return type.
        String code = (String) body.get("code");
        if (code == null || code.trim().isEmpty()) {
            throw new DWBusinessException("500", "大屏代码不能为空");
        }
        return this.screenService.postQueryUserScreenByCode(code);
    }
}
