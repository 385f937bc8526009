/*
 * Pairs the shared performer template with the injected process pattern builder, which
 * getPageBuilder hands to the base template; every other page-building step is inherited
 * unchanged.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.builder.ProcessTaskPatternBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BusinessProcessPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-business-process-performer-2.0";
    }

    @Resource
    private ProcessTaskPatternBuilder processTaskPatternBuilder;


    @Override
    protected PageBuilder getPageBuilder() {
        return processTaskPatternBuilder;
    }



}
