/*
 * Serves one POST endpoint that reads appCode and a dimensions list from a JSON body, rejects the
 * request when either is missing, and passes both to IAssistDimensionService.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.service.IAssistDimensionService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/restful/service/knowledgegraph/AssistDimension")
public class AssistDimensionController {
    
    private static final Logger log = LoggerFactory.getLogger(AssistDimensionController.class);

    @Autowired
    private IAssistDimensionService assistDimensionService;

    @PostMapping(value = "/queryAssistDimension")
    public Object queryAssistDimension(@RequestBody Map<String,Object> param) throws Exception {
        String appCode = (String) param.get("appCode");
        List<String> dimensions = (List<String>) param.get("dimensions");
        // isBlank treats null, empty and whitespace-only values alike, so an appCode of "  " fails
        // with a DWBusinessException before any service call.
        if(StringUtils.isBlank(appCode)) {
            throw new DWBusinessException("appCode is null");
        }
        // A null list and an empty list both fail; because only the list itself is tested, a list
        // of blank strings passes.
        if(CollectionUtils.isEmpty(dimensions)) {
            throw new DWBusinessException("dimensions is null");
        }
        return assistDimensionService.postQueryAssistDimension(appCode,dimensions);
    }
}
