/*
 * Four POST endpoints under /api/ai/agileDataFeedback pass the caller and the request body to
 * AgileReportFeedBackService and wrap the outcome with ResponseEntityWrapper.wrapperOk. The user
 * comes from the request attribute digi-middleware-auth-user-data, which is optional, so a handler
 * may receive null and leaves that case to the service. The controller holds no state beyond the
 * injected service.
 */
package com.drarenor.athena.adt.agileReport.controller.log;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataFeedBackDTO;
import com.drarenor.athena.adt.agileReport.service.AgileReportFeedBackService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desription 敏捷战报反馈Controller
 */
@RestController
@RequestMapping("/api/ai/agileDataFeedback")
public class AgileReportFeedbackController {

    /**
     * Spring injects this field, and every handler depends on it.
     */
    @Autowired
    private AgileReportFeedBackService agileReportFeedBackService;

    /**
     * 用户反馈
     *
     * @param request               request
     * @param user                  user
     * @param agileDataFeedBackDTO
     * @return
     */
    @PostMapping("/user/feedback")
    public ResponseEntity<?> userFeedback(HttpServletRequest request, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody AgileDataFeedBackDTO agileDataFeedBackDTO) {
        // The client-agent header is read here because the service receives no request object; if
        // the header is absent, getHeader returns null and that null is passed on.
        String clientAgent = request.getHeader("client-agent");
        // The value that saveFeedback returns becomes the response body unchanged.
        return ResponseEntityWrapper.wrapperOk(agileReportFeedBackService.saveFeedback(user, agileDataFeedBackDTO, clientAgent));
    }

    /**
     * 用户取消反馈
     *
     * @param user                  user
     * @param agileDataFeedBackDTO
     * @return
     */
    @PostMapping("/user/cancel")
    public ResponseEntity<?> cancelFeedback(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody AgileDataFeedBackDTO agileDataFeedBackDTO) {
        // The call's outcome is not used, so the handler reports true once it returns; if it
        // throws, the exception propagates and true is never sent.
        agileReportFeedBackService.deleteFeedback(user, agileDataFeedBackDTO);
        return ResponseEntityWrapper.wrapperOk(true);
    }

    /***
     * 反馈回复
     * @param user user
     * @param agileDataFeedBackDTO
     * @return
     */
    @PostMapping("/user/answerBack")
    public ResponseEntity<?> answerBack(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody AgileDataFeedBackDTO agileDataFeedBackDTO) {
        // Like cancelFeedback, this handler answers true only after answerBack returns normally.
        agileReportFeedBackService.answerBack(user, agileDataFeedBackDTO);
        return ResponseEntityWrapper.wrapperOk(true);
    }

    /***
     * 获取反馈状态
     * @param user user
     * @param generateSerialNoList
     * @return
     */
    @PostMapping("/user/getFeedback")
    public ResponseEntity<?> getFeedback(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody List<Long> generateSerialNoList) {
        // The body is a JSON array of serial numbers, and an empty array reaches the service as an
        // empty list.
        return ResponseEntityWrapper.wrapperOk(agileReportFeedBackService.getFeedback(user, generateSerialNoList));
    }
}
