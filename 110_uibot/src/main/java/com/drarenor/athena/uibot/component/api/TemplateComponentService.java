/*
 * Builds a component from a raw map description and a build context, with no default
 * implementation.
 */
package com.drarenor.athena.uibot.component.api;

import com.drarenor.athena.uibot.domain.BuildContext;

import java.util.Map;

public interface TemplateComponentService {
    Object createComponent(Map<String, Object> component, BuildContext ctx);
}
