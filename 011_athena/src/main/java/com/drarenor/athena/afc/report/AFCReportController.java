/*
 * Groups report listing, designer, role check, release, model-API and Excel lookup endpoints under
 * one base path and spreads them over four services. Most handlers return the service's
 * ResponseEntity directly. Only the Excel lookup gets a plain list back and wraps it in an OK
 * response itself.
 */
package com.drarenor.athena.afc.report;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportReleaseDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelParamsDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.service.ReportExcelService;
import com.drarenor.athena.uibot.service.ReportGetModelAPIService;
import com.drarenor.athena.uibot.service.ReportService;
import com.drarenor.athena.uibot.service.ReportSynCore;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 列表查询
 */
@RestController
@RequestMapping("/api/v1/ai/report")
public class AFCReportController {

    @Autowired
    private ReportService reportService;

    @Autowired
    private ReportSynCore reportSynCore;

    @Autowired
    private ReportGetModelAPIService reportGetModelAPIService;

    @Autowired
    private ReportExcelService reportExcelService;

    /**
     * The pattern matches any single segment, such as POST /api/v1/ai/report/save. Spring prefers
     * the literal /queryExcelInfo mapping for that exact path, and reportModel/release has two
     * segments, so neither is caught here. The segment value is not bound, so the operation is
     * chosen by reportService.oper from the body.
     */
    @PostMapping("/{oper}")
    public ResponseEntity<?> operReport(HttpServletRequest request,
                                        @RequestBody AFCOperationDTO afcOperationDTO){
        return reportService.oper(request,afcOperationDTO);
    }

    @GetMapping("/query/{modular}")
    public ResponseEntity<?> queryReport(HttpServletRequest request,
                                         @PathVariable("modular") String modular){
        return reportService.query(request,modular);
    }

    /**
     * Overloads queryReport by arity; Spring tells the two apart by path pattern, not by Java
     * signature.
     */
    @GetMapping("/query/{modular}/{id}")
    public ResponseEntity<?> queryReport(HttpServletRequest request,
                                         @PathVariable("modular") String modular,
                                         @PathVariable("id") String id){
        return reportService.design(request,modular,id);
    }

    @GetMapping("/query/isSysRole")
    public ResponseEntity<?> isSysRole(HttpServletRequest request){
        return reportService.isSysRole(request);
    }

    @PostMapping("reportModel/release")
    public ResponseEntity<?> releaseReport(HttpServletRequest request,@RequestBody ReportReleaseDTO reportReleaseDTO){
        // Release goes to ReportSynCore rather than ReportService, with the release DTO as its
        // only input.
        return reportSynCore.synReportDatas(reportReleaseDTO);
    }

    @GetMapping("/queryModelInfo")
    public ResponseEntity<Map<String,Object>> queryModelInfo(HttpServletRequest request){
        return reportGetModelAPIService.getModelAPIInfo(request);
    }

    @PostMapping("/queryExcelInfo")
    public ResponseEntity<List<ReportMongoReportResultPO>> queryExcelInfo(HttpServletRequest request, @RequestBody ExcelParamsDTO excelParamsDTO){
     // Unlike the other handlers, the service returns a bare List of results, so the controller
     // wraps it in an OK response itself.
     return ResponseEntityWrapper.wrapperOk(reportExcelService.getExcelInfo(request, excelParamsDTO));
    }

}
