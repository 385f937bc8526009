/*
 * Pairs the shared performer template with the injected solve pattern builder, returned from
 * getPageBuilder under its own support key; every other page-building step is inherited.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.builder.SolveTaskPatternBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BusinessSolvePerformerImpl extends CommonStandardPerformerGeneralPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-business-solve-performer-2.0";
    }

    @Resource
    private SolveTaskPatternBuilder solveTaskPatternBuilder;


    @Override
    protected PageBuilder getPageBuilder() {
        return solveTaskPatternBuilder;
    }

}
