package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.domain.DynamicForm;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;

/**
 * @ClassName :  ReportModelClassifyService
 * @Description :  图表分类
 **/

public interface ReportModelClassifyService {

    /**
     * Builds the left-hand tree layout; modula selects the "model" or "excel" operation endpoint
     * and parameters.
     */
    public ResponseEntity<Map<String, Object>> getDynamicForm(String modula);

    /**
     * 图表建模页面 动态表单
     * @param request
     * @return
     */
    public  ResponseEntity<DynamicForm> buildSaveDynamicForm(HttpServletRequest request);

    /**
     * 图表回显页面  动态表单
     * @param request
     * @param reportCode
     * @param id
     * @return
     */
    public ResponseEntity<DynamicForm> buildParamsDynamicForm(HttpServletRequest request, String reportCode,String id);
}
