/*
 * Exposes two REST endpoints under /api/ai/screen, one to create a screen model and one to query
 * it. Each hands the caller's user and the request data to the injected service and wraps the
 * service result with ResponseEntityWrapper.wrapperOk. The user is read from a request attribute
 * set earlier under "digi-middleware-auth-user-data". Because that attribute is optional, a
 * request without it reaches the service with a null user. Neither handler catches exceptions, so
 * any failure in the service propagates out of the handler.
 */
package com.drarenor.athena.adt.agileReport.controller.assist;

import com.drarenor.athena.adt.agileReport.service.AgileDataScreenModelService;
import com.drarenor.athena.adt.domain.dto.AgileDataScreenModelDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

// 大屏模型控制类
@RestController
@RequestMapping("/api/ai/screen")
public class AgileDataScreenModelController {

    // 大屏模型操作服务
    @Autowired
    private AgileDataScreenModelService agileDataScreenModelService;


    // 新增大屏模型
    @PostMapping("/model/create")
    public ResponseEntity<?> createAgileDataPageHooks(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                      @RequestBody AgileDataScreenModelDTO modelInfo) {
        // The JSON body is bound to the DTO without @Validated, so no constraint checks run here
        // and any field checks rest with the service.
        return ResponseEntityWrapper.wrapperOk(agileDataScreenModelService.createAgileDataScreenModel(user, modelInfo));
    }

    // 查询大屏模型
    @GetMapping("/model/query")
    public ResponseEntity<?> queryAgileDataPageHooks(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                     @RequestParam(value = "modelId", required = false) String modelId) {
        // modelId is optional, so a request without the parameter passes null to the service.
        return ResponseEntityWrapper.wrapperOk(agileDataScreenModelService.queryAgileDataScreenModel(user, modelId));
    }
}
