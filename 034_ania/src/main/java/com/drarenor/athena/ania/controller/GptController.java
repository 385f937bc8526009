/*
 * Exposes one POST endpoint under /gpt that reads a dmcId from the JSON body and passes it, with
 * the user taken from the request attribute, to the GPT service, then answers with an empty
 * success result.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.service.IGptService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "gpt相关接口")
@RestController
@RequestMapping("/gpt")
public class GptController {

    private static final Logger log = LoggerFactory.getLogger(GptController.class);

    @Autowired
    private IGptService gptService;

    @PostMapping("/syncFileInfoToChatFile")
    public ResultBean syncFileInfoToChatFile(@RequestBody Map mapParam,
                                             @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        // A missing key yields null, which is passed on unchanged; a non-string value fails the
        // cast with a ClassCastException.
        String dmcId = (String)mapParam.get("dmcId");
        gptService.syncFileInfoToChatFile(dmcId,authoredUser);
        // Nothing returned by the service is used, so success is reported whenever the call
        // completes without throwing.
        return ResultBean.success(null);
    }

}
