/*
 * Exposes the email REST endpoints under /api/atmc/v1/email and hands each request to
 * EmailService. Handlers return the service result, or an empty success, through
 * ResponseEntityWrapper.wrapperOk. Several handlers read the authenticated user from an optional
 * request attribute, so it may be null and is passed to the service unchanged. Only
 * sendWithTemplate does more than delegate: it wraps the returned file ids in a response DTO and
 * reports a usage-tracking event after the send.
 */
package com.drarenor.athena.atmc.email;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.email.domain.EmailResendBacklogDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendDTO;
import com.drarenor.athena.atmc.email.domain.EmailRulesDTO;
import com.drarenor.athena.atmc.email.domain.EmailSendRespDTO;
import com.drarenor.athena.atmc.email.domain.EmailSendWithTemplateParamDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateBindDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateStateDTO;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.usertrack.service.UserTrackService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/email")
public class EmailController {

    /**
     * Field injection, so the controller only works when Spring builds it.
     */
    @Autowired
    private EmailService emailService;

    @Autowired
    private UserTrackService userTrackService;

    @PostMapping("/resend")
    public ResponseEntity<?> resend(@RequestBody @Validated EmailResendDTO emailResendDTO) {
        this.emailService.resendEmail(emailResendDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/resend/backlog")
    public ResponseEntity<?> resendBacklog(@RequestBody EmailResendBacklogDTO emailResendBacklogDTO) {
        this.emailService.resendBacklogEmail(emailResendBacklogDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/template")
    public ResponseEntity<?> template(@RequestBody @Validated EmailTemplateBindDTO emailTemplateBindDTO) {
        this.emailService.bindTemplate(emailTemplateBindDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Both paging parameters are optional and go to the service as null when absent. Any defaults
     * are left to the service.
     */
    @GetMapping("/template/list")
    public ResponseEntity<?> templateList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                          @RequestParam(value = "pageNo", required = false) Long pageNo,
                                          @RequestParam(value = "pageSize", required = false) Long pageSize) {
        return ResponseEntityWrapper.wrapperOk(this.emailService.templateList(user, pageNo, pageSize));
    }

    /**
     * emailId is required, so Spring rejects a request without it before this method runs. Checked
     * exceptions from the service go to the framework's exception handling.
     */
    @GetMapping("/rules")
    public ResponseEntity<?> emailRules(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user
            , @RequestParam("emailId") Long emailId) throws Exception {
        return ResponseEntityWrapper.wrapperOk(this.emailService.emailRules(user, emailId));
    }

    /**
     * Shares its path with the GET above and differs only by HTTP method, so both must stay in
     * step with the same rules resource.
     */
    @PostMapping("/rules")
    public ResponseEntity<?> editEmailRules(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user
            , @RequestBody @Validated EmailRulesDTO emailRulesDTO) throws Exception {
        this.emailService.editEmailRules(user, emailRulesDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/template/state")
    public ResponseEntity<?> changeTemplateState(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                 @RequestBody @Validated EmailTemplateStateDTO emailTemplateStateDTO) {
        this.emailService.changeTemplateState(user, emailTemplateStateDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping(value = "/sendWithTemplate")
    public ResponseEntity<?> sendWithTemplate(@Validated @RequestBody EmailSendWithTemplateParamDTO sendWithTemplateParamDTO) {
        // The send happens first. If it throws, no tracking event is reported and no response is
        // built.
        List<String> fileIds = this.emailService.sendWithTemplate(sendWithTemplateParamDTO);
        EmailSendRespDTO resDTO = EmailSendRespDTO.builder().fileIds(fileIds).build();
        // The event uses fixed category values and a null third argument. It runs after the send,
        // so a failure here reaches the caller as an error even though the email has already gone
        // out.
        this.userTrackService.reportUserTrack("task", "function_analysis", null, "\u81ea\u52a8\u578b\u4efb\u52a1\u53d1\u9001\u5e26\u9644\u4ef6\u7684\u90ae\u4ef6");

        return ResponseEntityWrapper.wrapperOk(resDTO);
    }
}
