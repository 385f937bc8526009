/*
 * Builds Cypher for mechanism parts: each non-null widget becomes a new labelled node whose simple
 * properties go in as a named parameter, linked from an existing parent node by a Contains
 * relation. The context supplies the query buffer, the parameter map and the tenant, version and
 * plugin values, and each call appends to them.
 */
package com.drarenor.athena.knowledgegraph.mechanism;

import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;

import cn.hutool.core.bean.BeanUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the mechanism part parsers: writes a widget of a part as a node under the parent node
 * into the context's Cypher, its simple properties passed as a named parameter.
 */
public abstract class AbstractMechanismPartParser implements MechanismPartParser {

    /**
     * Uses the widget's simple class name as the node label; a null widget adds nothing.
     */
    protected void generateCypherSimple(MechanismParseContext context, Object widget, String parentNode) {
        generateNode(context, widget, widget == null ? null : widget.getClass().getSimpleName(), parentNode);
    }

    /**
     * Always labels the node Activity, whatever the widget's class.
     */
    protected void generateCypherActivity(MechanismParseContext context, ActivityWidget activityWidget, String parentNode) {
        generateNode(context, activityWidget, "Activity", parentNode);
    }

    /**
     * parentNode must name a Cypher variable already bound earlier in the same query, since it is
     * appended raw.
     */
    private void generateNode(MechanismParseContext context, Object widget, String label, String parentNode) {
        if (widget == null) {
            return;
        }
        // Named after the current parameter count, e.g. with two parameters already it is w2;
        // putting the new entry right after keeps the next name unique.
        String var = "w" + context.getNamedParams().size();
        Map<String, Object> props = new LinkedHashMap<>();
        BeanUtil.beanToMap(widget).forEach((k, v) -> {
            // Keeps only non-null values whose class ServiceUtils.isPrimitive accepts, storing any
            // enum among them by name().
            if (v != null && ServiceUtils.isPrimitive(v.getClass())) {
                props.put(k, v instanceof Enum ? ((Enum<?>) v).name() : v);
            }
        });
        // Put after the widget's own properties, so they overwrite any widget property with the
        // same name.
        props.put("tenantId", context.getTenantId());
        props.put("version", context.getTenantVersion());
        props.put("pluginId", context.getPluginId());
        context.getNamedParams().put(var, props);
        // E.g. " CREATE (w2:Activity) SET w2 = $w2 CREATE (p)-[:Contains]->(w2)" for parent p.
        context.getCypherSb().append(" CREATE (").append(var).append(':').append(label).append(") SET ")
                .append(var).append(" = $").append(var)
                .append(" CREATE (").append(parentNode).append(")-[:Contains]->(").append(var).append(')');
    }
}
