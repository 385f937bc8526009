/*
 * Exposes two HTTP endpoints under the report development path and hands each request, unchanged,
 * to ReportService, which builds the whole response. The operation endpoint takes its key from a
 * request header and its payload from the JSON body. The index endpoint takes the key and every
 * other input as query parameters. In both cases the raw servlet request is passed along too.
 */
package com.drarenor.athena.afc.model;

import com.drarenor.athena.uibot.domain.core.ReportDataReturnSaveVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnVO;
import com.drarenor.athena.uibot.domain.dto.DevelopmentDataDTO;
import com.drarenor.athena.uibot.service.ReportService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 开发模式
 */
@RestController
@RequestMapping("/api/v1/ai/excel/reportDevelopment")
public class AFCDevelopmentController {

    /**
     * The only collaborator this controller has, so every endpoint's behaviour is decided inside
     * ReportService.
     */
    @Autowired
    private ReportService reportService;

    @PostMapping("/operation")
    public ResponseEntity<ReportDataReturnVO> queryReport(HttpServletRequest request,
                                                              @RequestHeader("secretKey") String secretKey,
                                                              @RequestBody DevelopmentDataDTO developmentDataDTO){
        // Returns the service's ResponseEntity as is, so status and body are set there; a request
        // without the secretKey header is rejected by Spring before this line runs.
        return reportService.developmentMode(request,secretKey,developmentDataDTO);
    }

    /**
     * 创建索引方法
     * @param request
     * @param secretKey
     * @param name
     * @param index
     * @param collectionName
     * @return
     */
    @GetMapping("/col/insert")
    public ResponseEntity<ReportDataReturnSaveVO> colInsert(HttpServletRequest request,
                                                                @RequestParam("secretKey") String secretKey,
                                                                @RequestParam("name") String name,
                                                                @RequestParam("index") String index,
                                                                @RequestParam("collectionName") String collectionName){
        // All four query parameters are required by their annotations, so a request lacking any of
        // them fails in Spring before createIndex is called.
        return reportService.createIndex(request,secretKey,name,index,collectionName);
    }

}
