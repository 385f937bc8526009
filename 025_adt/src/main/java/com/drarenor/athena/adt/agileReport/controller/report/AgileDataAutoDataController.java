/*
 * Three POST endpoints under /api/ai/agileData/autoData pass the servlet request, the body and the
 * optional authenticated user to AgileDataAutoDataService to fetch data, a report and download
 * info. Each handler first checks the body with Objects.requireNonNull, so a null body throws
 * NullPointerException with the given message before the service is called. Results are wrapped by
 * ResponseEntityWrapper.wrapperOk, and the controller keeps no state of its own.
 */
package com.drarenor.athena.adt.agileReport.controller.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAutoDataReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataDownLoadReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataGenerateReportReq;
import com.drarenor.athena.adt.agileReport.service.AgileDataAutoDataService;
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

@RestController
@RequestMapping("/api/ai/agileData/autoData")
public class AgileDataAutoDataController {

    /**
     * This field is injected by Spring and shared by all three handlers.
     */
    @Autowired
    private AgileDataAutoDataService agileDataAutoDataService;

    /**
     * 获取数据服务
     *
     * @param request
     * @return
     */
    @PostMapping("/getData")
    public ResponseEntity<?> processMessage(HttpServletRequest request,@RequestBody AgileDataAutoDataReq req, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // 传入的智能总结数据 为空判断
        Objects.requireNonNull(req,"获取实时总结数据为空！");
        // The service takes request, user, req in that order, which differs from this handler's
        // parameter order.
        return ResponseEntityWrapper.wrapperOk(agileDataAutoDataService.getData(request,user,req));
    }

    /**
     * 获取分析报告
     * @param request
     * @param req
     * @param user
     * @return
     */
    @PostMapping("/generateReport")
    public ResponseEntity<?> generateReport(HttpServletRequest request,@RequestBody AutoDataGenerateReportReq req, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // 传入的智能总结数据 为空判断
        Objects.requireNonNull(req,"获取生成分析报告为空！");
        // Here the report is fetched through getReportData, and the whole request object is passed
        // on rather than single headers being read.
        return ResponseEntityWrapper.wrapperOk(agileDataAutoDataService.getReportData(request,user,req));
    }

    /**
     * Returns whatever download info the service builds for the given AutoDataDownLoadReq.
     */
    @PostMapping("/getDownLoadUrl")
    public ResponseEntity<?> getDownLoadUrl(HttpServletRequest request,@RequestBody AutoDataDownLoadReq req, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // 传入的智能总结数据 为空判断
        Objects.requireNonNull(req,"下载分析师报告！");
        // The same argument order as the other handlers is used: request, user, then body.
        return ResponseEntityWrapper.wrapperOk(agileDataAutoDataService.getDownLoadInfo(request,user,req));
    }

}
