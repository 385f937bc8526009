/*
 * Serves two POST endpoints under /api/ai/v2/table that take the same request DTO: one lists
 * tables and one returns preview data. Both delegate to the injected service together with the
 * optional authenticated user. The body is annotated @Validated, so any constraints declared on
 * the DTO are checked before a handler runs. A failing request never reaches the service.
 */
package com.drarenor.athena.adt.agileReport.controller.dataset;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileTableDataReqDTO;
import com.drarenor.athena.adt.agileReport.service.AgileDataTableDataService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

// 表格数据操作控制类
@RestController
@RequestMapping("/api/ai/v2/table")
public class AgileDataTableDataController {

    /**
     * A single field-injected service instance is shared by both handlers.
     */
    @Autowired
    private AgileDataTableDataService agileDataTableDataService;


    /**
     * The user attribute is optional, so the service may receive a null user here.
     */
    @PostMapping("/getTableList")
    public ResponseEntity<?> getTableList(@RequestBody @Validated AgileTableDataReqDTO reqDTO,
                                          @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {


        // The DTO has already passed validation at this point; the result is wrapped without any
        // check.
        return ResponseEntityWrapper.wrapperOk(agileDataTableDataService.getTableList(user, reqDTO));
    }

    /**
     * Uses the same DTO and validation as getTableList, so one request shape serves both the list
     * and the preview calls.
     */
    @PostMapping("/getTablePreviewData")
    public ResponseEntity<?> getTablePreviewData(@RequestBody @Validated AgileTableDataReqDTO reqDTO,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {

        // Preview data comes back in the same wrapper as the table list.
        return ResponseEntityWrapper.wrapperOk(agileDataTableDataService.getTablePreviewData(user, reqDTO));
    }
}
