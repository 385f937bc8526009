/*
 * Implements CertIdentifyService by delegating to CertIdentifyExecutor, which in turn calls
 * CertIdentifyProxy. No step in this chain checks or changes the function id, the request body or
 * the JSON result.
 */
package com.drarenor.athena.atdm.action.impl;

import com.drarenor.athena.atdm.action.CertIdentifyService;
import com.drarenor.athena.atdm.action.executor.CertIdentifyExecutor;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class CertIdentifyServiceImpl implements CertIdentifyService {

    @Resource
    private CertIdentifyExecutor certIdentifyExecutor;

    @Override
    public JSONObject identifyCert(String funcId, String reqBody) {
        return certIdentifyExecutor.execute(funcId, reqBody);
    }
}
