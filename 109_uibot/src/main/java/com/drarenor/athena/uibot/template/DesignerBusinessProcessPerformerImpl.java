/*
 * Builds business process task pages under its own support key, keeping the base template's flow
 * unchanged, and exposes its injected designer page builder through getPageBuilder.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.designering.service.DesignerPageBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessProcessPerformerImpl extends DesignerPageTemplate {

    @Resource
    private DesignerPageBuilder designerPageBuilder;

    @Override
    public String supportKey() {
        return "webplatform-designer-business-process-performer";
    }

    protected DesignerPageBuilder getPageBuilder(){
        return designerPageBuilder;
    }
}
