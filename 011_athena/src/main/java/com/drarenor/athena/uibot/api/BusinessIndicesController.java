/*
 * Serves one GET endpoint that builds an ExecuteContext from the HTTP request, asks
 * BusinessIndicesService for the variable list and returns it through
 * ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.service.BusinessIndicesService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ai/v1/bot/business-indices/")
public class BusinessIndicesController {
    @Autowired
    private BusinessIndicesService businessIndicesService;

    @GetMapping(value = "query/variableList")
    public ResponseEntity<?> queryVariableList(HttpServletRequest request){
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        List dtos = businessIndicesService.queryVariableList(executeContext);
        // A null or empty result from the service is replaced by a new empty list, so the response
        // body is always a list rather than null.
        if(CollectionUtils.isNotEmpty(dtos)){
            return ResponseEntityWrapper.wrapperOk(dtos);
        }else{
            return ResponseEntityWrapper.wrapperOk(new ArrayList<>());
        }
    }

}
