/*
 * Builds business solve task pages under its own support key with the base template flow
 * unchanged.
 */
package com.drarenor.athena.uibot.template;

import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessSolvePerformerImpl extends DesignerPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-designer-business-solve-performer";
    }
}
