/*
 * A performer-side page template for derived process tasks that keeps the standard performer
 * behavior but builds pages with DeriveTaskPatternBuilder under its own support key.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.builder.DeriveTaskPatternBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DeriveProcessPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    @Resource
    private DeriveTaskPatternBuilder deriveTaskPatternBuilder;

    @Override
    public String supportKey() {
        return "webplatform-derive-process-performer";
    }

    @Override
    protected PageBuilder getPageBuilder() {
        return deriveTaskPatternBuilder;
    }
}
