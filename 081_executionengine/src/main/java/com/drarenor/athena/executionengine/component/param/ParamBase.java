package com.drarenor.athena.executionengine.component.param;

import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingHandler;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingManager;

import java.util.List;

import lombok.Data;

/**
 * One parameter mapping of an action: the request field it fills (name, "$.a.b") and where its
 * value comes from (value, "$.x.y" in the source's data). The data questions are answered by the
 * mapping handler of the pair (action, source).
 */
@Data
public abstract class ParamBase {
    /**
     * Request field path, e.g. "$.a.b".
     */
    private String name;
    /**
     * Path in the source's data, e.g. "$.x.y". isCollectionRoot and getRootSize read it.
     */
    private String value;
    private String type;

    /**
     * Id of the action (or input part) whose data feeds this parameter.
     */
    public abstract String getSrcActionId(ExecuteContext context);

    /**
     * Makes the parameter's source ready; false when the parameter rules the action out.
     */
    public abstract boolean parEvalAndExclude(ExecuteContext context);

    /**
     * Key of the source's response in the context. Null when the parameter reads no source.
     */
    protected abstract String getSource();

    /**
     * One handler per pair (action, source).
     */
    public DataMappingHandler getHandler(DataMappingManager dataMappingManager, String actionId) {
        return dataMappingManager.getDatMappingHandler(actionId, getSource());
    }

    /**
     * Null when the source has no response or no path is given. The parsed source document is
     * cached per source, so later reads reuse the first parse until the source's read context is
     * removed.
     */
    public Object getData(ExecuteContext context, String concreteJsonPath) {
        Object sourceData = context.getActionResponse().get(getSource());
        if (sourceData == null || concreteJsonPath == null) {
            return null;
        }
        return context.getParamGetDataHandler().getData(getSource(), sourceData, concreteJsonPath);
    }

    public boolean pathIsExistsInData(DataMappingManager dataMappingManager, String actionId, String path) {
        return getHandler(dataMappingManager, actionId).pathIsExistsInData(path);
    }

    public boolean isObjectCollectionParam(DataMappingManager dataMappingManager, String actionId, String path) {
        return getHandler(dataMappingManager, actionId).isObjectCollectionParam(path);
    }

    /**
     * True when the value path passes through at least one collection.
     */
    public boolean isCollectionRoot(DataMappingManager dataMappingManager, String actionId) {
        return getHandler(dataMappingManager, actionId).countCollectionInPath(value) > 0;
    }

    /**
     * Size of the outermost collection on the value's path.
     */
    public int getRootSize(DataMappingManager dataMappingManager, String actionId) {
        // Uses the first collection path the handler lists. If the value path holds no collection,
        // the value path itself is sized.
        DataMappingHandler handler = getHandler(dataMappingManager, actionId);
        List<String> collectionPaths = handler.getCollectionParamPathList(value);
        return handler.getPathDataSize(collectionPaths.isEmpty() ? value : collectionPaths.get(0));
    }

    public int getPathDataSize(DataMappingManager dataMappingManager, String actionId, String path) {
        return getHandler(dataMappingManager, actionId).getPathDataSize(path);
    }

    public int getPathDataSize(DataMappingManager dataMappingManager, String actionId, String path, String fixedPath) {
        return getHandler(dataMappingManager, actionId).getPathDataSize(path, fixedPath);
    }

    public int getDataSize(DataMappingManager dataMappingManager, String actionId, String path, String jsonPath) {
        return getHandler(dataMappingManager, actionId).getZoneDataSize(path, jsonPath);
    }

    public int countCollectionInPath(DataMappingManager dataMappingManager, String actionId, String path) {
        return getHandler(dataMappingManager, actionId).countCollectionInPath(path);
    }
}
