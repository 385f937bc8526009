/*
 * Spring component that passes certificate identification requests unchanged to the injected
 * CertIdentifyProxy and returns its JSON result as is.
 */
package com.drarenor.athena.atdm.action.executor;

import com.drarenor.athena.atdm.ocr.CertIdentifyProxy;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class CertIdentifyExecutor {

    @Resource
    private CertIdentifyProxy certIdentifyProxy;

    public JSONObject execute(String funcId, String reqBody) {
        return certIdentifyProxy.identifyCert(funcId,reqBody);
    }
}
