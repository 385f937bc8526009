/*
 * Returns a parameter editing page for a function. A params segment in the default form
 * short-circuits to a preset dynamic form. Otherwise an execution context is built from the
 * request and the page template is generated by ReportFunctionPageService.
 */
package com.drarenor.athena.afc.report;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.service.ReportDesignParamsService;
import com.drarenor.athena.uibot.service.ReportFunctionPageService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自动生成页面
 */
@RestController
@RequestMapping("/api/ai/v1/bot/")
public class FunctionParameterPageController {

    @Autowired
    ReportFunctionPageService reportFunctionPageService;

    @Autowired
    ReportDesignParamsService reportDesignParamsService;

    @GetMapping("/excel/function/edit-page/show/{app}/{code}/{params}")
    public ResponseEntity<?> createFunctionParameterPage(HttpServletRequest request,
                                                         @PathVariable("app") String appCode,
                                                         @PathVariable("code") String functionCode,
                                                         @PathVariable("params") String params){
        // Optional query parameters; the servlet API returns null when either is absent, and that
        // null is passed on to createParameterPage.
        String category = request.getParameter("category");
        String id = request.getParameter("id");

        if(StringUtils.isNotEmpty(params)){
            String[] defaultCodeArray = params.split("_");
            // Both checks are needed: e.g. "default_a_b_c" splits into 4 parts and matches, while
            // "default_a_b" gives 3 and falls through to the page builder.
            if(defaultCodeArray.length > 3 && StringUtils.equals("default",defaultCodeArray[0])){
                return ResponseEntityWrapper.wrapperOk(reportDesignParamsService.getDefaultDynamicForm(params));
            }
        }

        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // E.g. app "A1" and code "F1" give activity code "A1_F1", used both as the page's activity
        // and as the template key below.
        String activityCode = String.format("%s_%s",appCode, functionCode);
        // Registers the edit-page with no task id and role "performer" on the context before the
        // context is handed to the page service.
        executeContext.appendPageInfo("edit-page",null,activityCode,"performer",false);
        Map<String, Object> templateForm = reportFunctionPageService.createParameterPage(executeContext, activityCode, "edit-page",category,id);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }
}
