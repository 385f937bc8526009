/*
 * Serves the user-facing model and Excel endpoints. The operation, listing and designer routes
 * mirror the model controller and go to ReportService. The Excel classify and form-building routes
 * go to ReportModelClassifyService. The two parameter-form routes call the same service method and
 * differ only in which of its two identifier arguments they fill, leaving the other as an empty
 * string.
 */
package com.drarenor.athena.afc.model;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.DynamicForm;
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
@RequestMapping("/api/v1/ai/excel/report/userModel")
public class AFCUseModelController {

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
        // Same delegation as the model controller's operation route, reached here under the
        // userModel base path.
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
        // Spring prefers literal mappings such as /excelClassify over this single-segment pattern,
        // so those names never arrive here as modular.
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

    @GetMapping("/excelClassify")
    public ResponseEntity<Map<String,Object>> queryExcelClassify(){
        // Passing "excel" asks the classify service for the Excel form, where the model controller
        // passes "model".
        return reportModelClassifyService.getDynamicForm("excel");
    }

    @GetMapping("/excel/buildForm")
    public ResponseEntity<DynamicForm> getExcelFormDynamicForm(HttpServletRequest request){
        // Takes no path or query input; the save form is built from the servlet request alone.
        return reportModelClassifyService.buildSaveDynamicForm(request);
    }

    @GetMapping("/excel/buildParamsForm/{reportCode}")
    public ResponseEntity<DynamicForm> buildParamsForm(HttpServletRequest request, @PathVariable("reportCode") String reportCode){
        // Fills the report code and passes an empty id, e.g. /excel/buildParamsForm/R01 yields the
        // arguments ("R01", "").
        return reportModelClassifyService.buildParamsDynamicForm(request, reportCode, "");
    }

    @GetMapping("/excel/buildExcelParamsForm/{id}")
    public ResponseEntity<DynamicForm> buildExcelParamsForm(HttpServletRequest request, @PathVariable("id") String id){
        // Mirror of the route above: reportCode is empty and id is filled, so the service receives
        // exactly one non-empty identifier, since a path segment cannot be empty.
        return reportModelClassifyService.buildParamsDynamicForm(request, "", id);
    }

}
