/*
 * Serves one POST endpoint that lists backlog task cards for the caller. It reads the
 * authenticated user from a request attribute and a validated request body, passes both to the
 * counting query service, and returns the resulting cards in an OK response, tagged with a JSON
 * view named "counting" and a fixed list of field names.
 */
package com.drarenor.athena.atmc.presentation.server.web.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.jackson.jsonview.annotation.DynamicJsonView;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.application.dto.request.TodoBackLogNumReq;
import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.application.service.query.backlog.BacklogQueryCountingQryService;
import com.drarenor.athena.atmc.presentation.common.controller.BaseController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 *  前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/api/atmc/v2/backlog")
public class BacklogQueryController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BacklogQueryController.class);

    /**
     * Injected by Spring; it is the only source of data for this controller.
     */
    @Autowired
    BacklogQueryCountingQryService backlogQueryCountingQryService;

    @DynamicJsonView(
            viewName = "counting",
            includeFields = {
                    "status", "statusDescription", "traceId","response", "backlogId", "name", "overdue", "endTime", "readCount", "engineHasWaittingData"
            }
    )
    @PostMapping("/todoList")
    ResponseEntity<?> getBacklogList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                     @Validated @RequestBody TodoBackLogNumReq req){
        // The user attribute is bound with required=false but is dereferenced here, so a request
        // without it throws a NullPointerException at this line, before the service is called.
        log.info("[backlogList-{}-{}-{}-{}]", user.getUserId(), user.getTenantId(), req.getClientType(), req.getClientId());
        // The whole user object is passed on, not just the IDs that were logged.
        List<TaskCardResp> backlogDTOS = backlogQueryCountingQryService.getBacklogListByTenantIdAndUserIdAndCode(user,req);
        // The list goes back as given, and an empty list is still an OK response.
        return ResponseEntityWrapper.wrapperOk(backlogDTOS);
    }

}
