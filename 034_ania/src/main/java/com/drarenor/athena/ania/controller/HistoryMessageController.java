/*
 * Exposes a single POST endpoint, /ania/historyMessage/search, which passes the raw JSON body and
 * the authenticated user straight to MessageService.searchMessage and returns the ResultBean it
 * builds.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.service.MessageService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.annotations.Api;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ania/historyMessage")
@Api(value = "历史消息")
public class HistoryMessageController {

    private static final Logger log = LoggerFactory.getLogger(HistoryMessageController.class);

    @Autowired
    private MessageService messageService;

    @PostMapping("/search")
    public ResultBean searchMessage(@RequestBody Map mapParam,
                                    @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        // Nothing in this method validates mapParam or catches exceptions; both the result and any
        // thrown exception come straight from the service.
        return messageService.searchMessage(mapParam,authoredUser);
    }

}
