/*
 * A charge-side page template for derived process tasks that keeps the standard charge behavior
 * but builds pages with ProcessTaskPatternBuilder under its own support key.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.builder.ProcessTaskPatternBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DeriveProcessChargeImpl extends CommonStandardChargeGeneralPageTemplate {

    @Resource
    private ProcessTaskPatternBuilder processTaskPatternBuilder;

    @Override
    public String supportKey() {
        return "webplatform-derive-process-charge-2.0";
    }

    @Override
    protected PageBuilder getPageBuilder() {
        return processTaskPatternBuilder;
    }
}
