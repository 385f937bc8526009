/*
 * REST service with two action endpoints. The first runs an action synchronously through the ESP
 * service and maps the returned ESP body into an ActionResp with a success flag, message and data.
 * The second returns the knowledge graph's metadata for an action id.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.actions.ActionReq;
import com.drarenor.athena.datamap.actions.ActionResp;
import com.drarenor.athena.datamap.spi.EspService;
import com.drarenor.athena.kmservice.povo.EspRequest;
import com.drarenor.athena.knowledgegraph.domain.esp.EspBody;
import com.drarenor.athena.knowledgegraph.service.IActionService;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Runs an ESP action for datamap and reads action metadata from the knowledge graph.
 */
@DWRestfulService
@Service
public class DataMapActionService implements DWService {

    @Autowired
    EspService espService;

    @Autowired
    @Lazy
    IActionService kgActionService;

    @DWRequestMapping(path = "/action/process", method = DWRequestMethod.POST)
    public ActionResp postProcess(ActionReq req) {
        // An esp_ prefix is stripped to get the ESP service name, for example esp_item.get becomes
        // item.get; ids without the prefix are used as they are.
        String serviceName = req.getActionId().startsWith("esp_") ? req.getActionId().substring(4) : req.getActionId();
        // Only the service name comes from the request; the other arguments of the ESP request are
        // fixed here.
        EspBody body = espService.invokeSync(EspRequest.of(serviceName, null, new HashMap<>(), null));
        ActionResp resp = new ActionResp();
        // A null success flag in the body counts as failure.
        resp.setSuccess(Boolean.TRUE.equals(body.getSuccess()));
        resp.setMsg(body.getMsg());
        // Data stays unset when the ESP body has no std_data.
        if (body.getStd_data() != null) {
            resp.setData(body.getStd_data().getParameter());
        }
        return resp;
    }

    @DWRequestMapping(path = "/action/metadata", method = DWRequestMethod.GET)
    public Object getMetadata(String actionId) throws Exception {
        return kgActionService.getMetadata(actionId);
    }
}
