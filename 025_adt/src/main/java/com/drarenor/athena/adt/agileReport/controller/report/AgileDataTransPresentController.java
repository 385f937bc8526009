/*
 * Two POST endpoints under /api/ai/agileData/trans pass an AgileTransDataDTO, the optional
 * authenticated user and the locale header to SnapShotDataService. Each handler rejects a null
 * body through Objects.requireNonNull before any header is read. The two handlers share the same
 * shape and differ only in the service method they call and their null-check message.
 */
package com.drarenor.athena.adt.agileReport.controller.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileTransDataDTO;
import com.drarenor.athena.adt.agileReport.service.SnapShotDataService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desription 快照转换Controller
 */
@RestController
@RequestMapping("/api/ai/agileData/trans")
public class AgileDataTransPresentController {

    /**
     * Spring injects this service, and both handlers use it.
     */
    @Autowired
    private SnapShotDataService snapShotDataService;


    /**
     * 给敏捷战报 敏捷提供数据
     *
     * @param agileTransDataDTO
     * @param user
     * @return
     */
    @PostMapping("/agileData")
    public ResponseEntity<?> transAgileData(HttpServletRequest request, @RequestBody AgileTransDataDTO agileTransDataDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        //传入的转换快照为空校验
        Objects.requireNonNull(agileTransDataDTO, "传入的转换数据为空！");
        // The locale header is read on each request; if it is missing, null is passed to the
        // service.
        String locale = request.getHeader("locale");
        // The result of transAgileData is wrapped as the response body without changes.
        return ResponseEntityWrapper.wrapperOk(snapShotDataService.transAgileData(agileTransDataDTO, user, locale));
    }

    /***
     * 获取转换列表
     * @param request request
     * @param user user
     * @param agileTransDataDTO
     * @return
     */
    @PostMapping("/getTransList")
    public ResponseEntity<?> getTransList(HttpServletRequest request, @RequestBody AgileTransDataDTO agileTransDataDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        //传入的转换快照为空校验
        Objects.requireNonNull(agileTransDataDTO, "传入的转换快照为空！");
        // Locale is handled the same way as in transAgileData.
        String locale = request.getHeader("locale");
        // The list that getTransList returns becomes the body wrapped by wrapperOk.
        return ResponseEntityWrapper.wrapperOk(snapShotDataService.getTransList(agileTransDataDTO, user, locale));
    }
}
