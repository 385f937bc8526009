/*
 * Compiles mechanisms at deploy time by building a mechanism graph for each given code in turn.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.inner.MechanismGraphService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机制设计：部署时的机制一次编译；路径 /restful/service/knowledgegraph/mechanismDesign/...
 */
@Service
public class MechanismDesignService implements DWService {

    @Autowired
    MechanismGraphService mechanismGraphService;

    /**
     * 机制一次编译：按机制编码生成机制图谱（机制、组件清单及机制逻辑）；部署传的应用参数名为 application
     */
    @AllowAnonymous
    public void postApplyMechanisms(String tenantId, String application, List<String> mechanismCodes) throws Exception {
        // Codes are processed in list order. The first exception stops the loop, and the graphs
        // built before it stay built.
        for (String code : mechanismCodes) {
            mechanismGraphService.buildMechanismGraph(code);
        }
    }
}
