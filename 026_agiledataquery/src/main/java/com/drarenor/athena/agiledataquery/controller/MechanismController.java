/*
 * Takes a JSON map on /restful/service/knowledgegraph/Mechanism/querySmartDataVariable, pulls out
 * a variable id list and a tenant id, and returns the IMechanismService result unchanged.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.service.IMechanismService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/restful/service/knowledgegraph/Mechanism" })
public class MechanismController {

    @Autowired
    private IMechanismService mechanismService;
    @PostMapping("/querySmartDataVariable")
    public Object createMechanism(@RequestBody Map<String, Object> params) {
        // Both values are unchecked casts from the map: a missing key passes null on, while a
        // value that is not a list (or not a string, for tenantId) fails with ClassCastException.
        List<String> variableIds = (List<String>) params.get("variableIds");
        String tenantId = (String) params.get("tenantId");
        
        return mechanismService.postQuerySmartDataVariable(variableIds, tenantId);
    }
}
