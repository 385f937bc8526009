/*
 * Routes model requests under the report model path to two services. Operations, listings,
 * designer data and merges go to ReportService, and the classify form comes from
 * ReportModelClassifyService. Each handler returns the service's ResponseEntity untouched, so
 * status codes and bodies are decided in the services.
 */
package com.drarenor.athena.afc.model;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.service.ReportModelClassifyService;
import com.drarenor.athena.uibot.service.ReportService;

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
 * 模型API查询
 */
@RestController
@RequestMapping("/api/v1/ai/excel/report/model")
public class AFCModelController {

    @Autowired
    private ReportService reportService;

    @Autowired
    private ReportModelClassifyService reportModelClassifyService;

    /**
     * 模型操作，调用不同的模型。
     * @param request
     * @param afcOperationDTO
     * @return
     */
    @PostMapping("/operation")
    public ResponseEntity<?> operReport(HttpServletRequest request,
                                        @RequestBody AFCOperationDTO afcOperationDTO){
        // The body is bound to AFCOperationDTO by Spring's JSON conversion; which model is invoked
        // is decided inside reportService.oper, not by the path.
        return reportService.oper(request,afcOperationDTO);
    }

    /**
     * 获取模型列表或条件的列表。
     * @param request
     * @param modular
     * @return
     */
    @GetMapping("/{modular}")
    public ResponseEntity<?> queryReport(HttpServletRequest request,
                                         @PathVariable("modular") String modular){
        // A request like GET .../model/list binds modular to "list"; Spring prefers the literal
        // /classify mapping over this pattern, so "classify" never reaches this method.
        return reportService.query(request,modular);
    }

    /**
     * 获取对应模型或者某资料下的设计器数据
     */
    @GetMapping("/{modular}/{id}")
    public ResponseEntity<?> queryReportByCondition(HttpServletRequest request,
                                                    @PathVariable("modular") String modular,
                                                    @PathVariable("id") String id){
        return reportService.design(request,modular,id);
    }

    @GetMapping("/classify")
    public ResponseEntity<Map<String,Object>> queryModelClassify(){
        // The fixed argument "model" selects the model form; the same service call with "excel"
        // serves the user model controller.
        return reportModelClassifyService.getDynamicForm("model");
    }

    /**
     * 数据合并方法。
     * @param request
     * @param data
     * @return
     */
    @PostMapping("/megreData")
    public ResponseEntity<Map<String,Object>> megreData(HttpServletRequest request,@RequestBody Map data){
        // The body is passed on as an untyped Map, so its shape is only interpreted inside
        // ReportService.
        return reportService.megreData(request,data);
    }

}
