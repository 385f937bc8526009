/*
 * Declares the service that returns model API information for chart functions, read from the
 * current HTTP request.
 */
package com.drarenor.athena.uibot.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;

/**
 * @ClassName :  ReportGetModelAPIService
 * @Description :  图表功能API封装Service
 **/

public interface ReportGetModelAPIService {

    public ResponseEntity<Map<String, Object>> getModelAPIInfo(HttpServletRequest request);
}
