/*
 * Exposes POST endpoints that pass backlog-history search, export start and main-task closing to
 * the history service, wrapping each result in the shared response wrapper. The search and export
 * endpoints accept an optional authenticated user taken from a request attribute. A static test
 * endpoint formats a localized message, fetching the message helper from the Spring context on
 * first use.
 */
package com.drarenor.athena.atmc.history.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.history.service.TaskBacklogHistoryService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/taskBacklog/history")
public class TaskBacklogHistoryController {

    @Autowired
    private TaskBacklogHistoryService historyService;

    /**
     * Static and not injected; test fills it from the application context the first time it runs
     * and reuses it after that.
     */
    private static MessageUtils messageUtils;

    @PostMapping(value = {"/findTaskBacklogH","/open/findTaskBacklogH"})
    public ResponseEntity<?> findTaskBacklogH(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                        @RequestHeader("archive-route-key") String archiveRouteKey,
                                                        @RequestBody Map<String, Object> paramMap) {
        // The route-key header is written into the body map, so it replaces any searchType the
        // client sent in the body before the map reaches the service.
        paramMap.put("searchType",archiveRouteKey);
        return ResponseEntityWrapper.wrapperOk(historyService.findTaskBacklogH(user, paramMap));
    }

    @PostMapping(value = {"/startDownload", "/open/startDownload"})
    public ResponseEntity<?> startDownload(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                               @RequestBody Map<String, Object> paramMap) {
        // A null result from the service fails this check, so both false and null produce the -1
        // failure response.
        if(Boolean.TRUE.equals(historyService.startDownload(user, paramMap))){
            return ResponseEntityWrapper.wrapperOk();
        }
        return ResponseEntityWrapper.wrapperFail(-1,"history export error");
    }

    @PostMapping("/closedMainTask")
    public ResponseEntity<?> closedMainTask(@RequestBody Map<String, Object> paramMap) {
        historyService.closedMainTask(paramMap);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/test")
    public static ResponseEntity<?> test(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The helper is fetched on the first call only, because a static method cannot receive the
        // autowired fields.
        if(messageUtils == null){
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        // String.format places 1234 into the localized template. If the template has no format
        // specifier, the extra argument is ignored.
        String message = String.format(messageUtils.getMessage("exception.task.id.not.empty"), 1234);
        return ResponseEntityWrapper.wrapperOk(message);
    }

}
