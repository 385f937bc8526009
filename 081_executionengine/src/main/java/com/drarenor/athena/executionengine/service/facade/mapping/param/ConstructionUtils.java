package com.drarenor.athena.executionengine.service.facade.mapping.param;

import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.ParamElement;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the parameter mappings of a request element and moves through the collections of their
 * source data. A mapping named "$.a.b" fills the element "actionId.$.a.b"; the mappings of one
 * element are kept one per source.
 */
public class ConstructionUtils {

    private final ExecuteContext context;

    private final List<ParamBase> actionParams;

    public ConstructionUtils(ExecuteContext context, List<ParamBase> actionParams) {
        this.context = context;
        this.actionParams = actionParams;
    }

    /**
     * The mappings of the element itself or of fields below it, one per source.
     */
    public Map<String, ParamBase> getSrcParamBase(ParamElement element) {
        Map<String, ParamBase> paramBaseMap = new LinkedHashMap<>();
        for (ParamBase paramBase : actionParams) {
            // Mappings without a source or a name cannot be placed on an element and are skipped.
            if (paramBase.getSrcActionId(context) == null || paramBase.getName() == null) {
                continue;
            }
            String path = toParamPath(element.getActionId(), paramBase.getName());
            // The "." keeps element "act.$.a" from matching "act.$.ab", while "a" and "$.a.b" both
            // match it.
            if (path.equals(element.getParamPath()) || path.startsWith(element.getParamPath() + ".")) {
                // The first mapping per source wins; later mappings from the same source are
                // ignored.
                paramBaseMap.putIfAbsent(getMultipleSourceKey(paramBase), paramBase);
            }
        }
        return paramBaseMap;
    }

    private String toParamPath(String actionId, String name) {
        // Example: actionId "act" with name "x.y" or "$.x.y" both give "act.$.x.y".
        return name.startsWith("$") ? actionId + "." + name : actionId + ".$." + name;
    }

    public String getMultipleSourceKey(ParamBase paramBase) {
        return paramBase.getSrcActionId(context);
    }

    /**
     * Per source, the collections that enclose the mapped value, outermost first.
     */
    public Map<String, List<String>> getPathInfo(Map<String, ParamBase> paramBaseMap, String actionId) {
        Map<String, List<String>> pathInfo = new LinkedHashMap<>();
        paramBaseMap.forEach((key, paramBase) -> pathInfo.put(key,
                new ArrayList<>(handler(paramBase, actionId).getCollectionParamPathList(paramBase.getValue()))));
        return pathInfo;
    }

    /**
     * The concrete JSON path of the mapped value at the current collection positions.
     */
    public String getJsonPath(ParamBase paramBase, String actionId) {
        return handler(paramBase, actionId).getDataJsonPath(paramBase.getValue());
    }

    /**
     * Moves the collection at path to position pos.
     */
    public void setJsonPath(ParamBase paramBase, String actionId, String path, int pos) {
        handler(paramBase, actionId).setNodePosition(path, pos);
    }

    public ParamBase getRealParentParamBase(ParamBase paramBase, Map<String, ParamBase> parentParamBaseMap) {
        ParamBase parent = parentParamBaseMap.get(getMultipleSourceKey(paramBase));
        // Falls back to the mapping itself when the parent map holds none from the same source.
        return parent == null ? paramBase : parent;
    }

    private DataMappingHandler handler(ParamBase paramBase, String actionId) {
        return paramBase.getHandler(context.getDataMappingManager(), actionId);
    }
}
