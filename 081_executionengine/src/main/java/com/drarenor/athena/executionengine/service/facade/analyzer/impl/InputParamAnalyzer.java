/*
 * Flattens the execution request's input maps into ParamElement entries in the local context, one
 * for each key at every nesting level, each with a dotted param path and a JSON path.
 * analysisHandler walks the business params first, clears that map, and then walks the system
 * params under the "sysParam" prefix. Nested maps and lists of maps recurse, while scalar values
 * and lists of scalars are also registered as input keys. A second group of private methods checks
 * the leaf paths of the ExecutionParam data mapping against per-collection counts ("zones") and
 * marks leaf paths whose data is short.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.constant.FieldNameConstant;
import com.drarenor.athena.executionengine.enumtype.ValueTypeEnum;
import com.drarenor.athena.executionengine.model.ParamElement;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.facade.analyzer.AbstractAnalyzerBase;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingHandler;
import com.drarenor.athena.executionengine.util.AnalysisUtils;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("engineInputParamAnalyzer")
public class InputParamAnalyzer extends AbstractAnalyzerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(InputParamAnalyzer.class);

    /**
     * With no business params the system params are skipped as well, because the method returns
     * before reaching them.
     */
    @Override
    protected void analysisHandler(JSONObject executionRule) {
        InputParamModule inputParam = getLocalContext().getInputParam();
        if (MapUtils.isEmpty(inputParam.getInputParam())) {
            LOGGER.warn("执行引擎执行没有需要分析的执行入参");
            return;
        }
        analysisInputParam("", "$", inputParam.getInputParam(), "ExecutionParam");
        // The business map is emptied only after every key has been registered, so later steps see
        // its content only through the context.
        inputParam.getInputParam().clear();
        analysisInputParam("sysParam", "$", inputParam.getSysParam(), "ExecutionSysParam");
    }

    /**
     * path is the dotted prefix for param paths and jsonPath is the prefix for JSON paths.
     * inputParamPart tags each element with the part it came from. An empty or null map ends the
     * recursion.
     */
    private void analysisInputParam(String path, String jsonPath, Map<String, Object> inputMap, String inputParamPart) {
        if (MapUtils.isEmpty(inputMap)) {
            return;
        }
        // When FieldNameConstant accepts the prefix, it is replaced by "$", so param paths below
        // it are rooted at "$" instead of the given prefix.
        if (FieldNameConstant.isValidInputParamPath(path)) {
            path = "$";
        }
        for (Map.Entry<String, Object> entry : inputMap.entrySet()) {
            ParamElement paramElement = new ParamElement();
            paramElement.setInputParamPart(inputParamPart);
            paramElement.setParamName(entry.getKey());
            // Every element starts as a non-array STRING, and the branches below change the type
            // for lists and maps.
            paramElement.setValueType(ValueTypeEnum.STRING);
            paramElement.setParamPath(entry.getKey());
            paramElement.setArray(false);
            // A blank prefix leaves the param path as the bare key. The JSON path always carries
            // its prefix, e.g. key "order" under "$" gives "$.order".
            if (StringUtils.isNotBlank(path)) {
                paramElement.setParamPath(AnalysisUtils.concatByDot(path, entry.getKey()));
            }
            paramElement.setElementJsonPath(AnalysisUtils.concatByDot(jsonPath, entry.getKey()));
            // The element is registered before its children, so a parent is added to the context
            // ahead of its nested entries.
            getLocalContext().addParamElement(paramElement.getParamPath(), paramElement);
            if (entry.getValue() instanceof List) {
                List valList = (List) entry.getValue();
                // Only the first element decides whether the list holds objects. Each element is
                // then walked with the JSON path suffixed by "[*]", e.g. "$.items[*]", and the
                // same param path, so every element registers under the same child paths.
                if (CollectionUtils.isNotEmpty(valList) && (valList.get(0) instanceof Map)) {
                    for (Object object : valList) {
                        paramElement.setElementJsonPath(AnalysisUtils.concatByDot(jsonPath, entry.getKey()));
                        analysisInputParam(paramElement.getParamPath(), paramElement.getElementJsonPath() + "[*]", (Map<String, Object>) object, inputParamPart);
                    }
                } else {
                    // A list of scalars counts as one input key and is registered without a part
                    // tag, unlike the scalar branch.
                    if (getLocalContext().isNotExistParamElement(paramElement.getParamPath())) {
                        getLocalContext().addInputParamKey(paramElement.getParamPath());
                    }
                }
                // The type and array flag are set only after the list elements have been walked.
                paramElement.setValueType(ValueTypeEnum.ARRAY);
                paramElement.setArray(true);
            } else if (entry.getValue() instanceof Map) {
                paramElement.setValueType(ValueTypeEnum.OBJECT);
                analysisInputParam(paramElement.getParamPath(), paramElement.getElementJsonPath(),
                        (Map<String, Object>) entry.getValue(), inputParamPart);
            } else {
                //add input key
                if (getLocalContext().isNotExistParamElement(paramElement.getParamPath())) {
                    // Scalars keep the STRING type and become an input key tagged with their part.
                    getLocalContext().addInputParamKey(paramElement.getParamPath(), inputParamPart);
                }
            }
        }
    }

    /**
     * Walks each leaf param path of the ExecutionParam mapping for the current action, skipping
     * paths already marked. It then removes the marked shortage paths from the set returned by
     * getLeafParamPath.
     */
    private void inputKeyAnalyze() {
        Set<String> shortageKeySet = new HashSet<>();
        DataMappingHandler dataMappingHandler = getLocalContext().getDataMappingManager()
                .getDatMappingHandler(getLocalContext().getInputParam().getActionId(), "ExecutionParam");
        Set<String> allLeafParamPathSet = dataMappingHandler.getLeafParamPath();

        for (String paramPath : allLeafParamPathSet) {
            if (shortageKeySet.contains(paramPath)) {
                continue;
            }
            calculateShortageKeys(paramPath, shortageKeySet, dataMappingHandler);
        }
        allLeafParamPathSet.removeAll(shortageKeySet);
    }

    /**
     * Climbs from paramPath through its enclosing collection nodes. At each level the grouping
     * zone of paramPath must match the collection: for a root collection the number of groups must
     * equal its total count, otherwise the zone must agree with the parent collection's zone. On
     * the first mismatch every leaf under paramPath is marked short, and a path with no enclosing
     * collection is not marked.
     */
    private void calculateShortageKeys(String paramPath, Set<String> shortageKeySet, DataMappingHandler dataMappingHandler) {
        String lastCollectionParamPath = dataMappingHandler.getLastCollectionNodeParamPath(paramPath);
        if (lastCollectionParamPath == null) {
            return;
        }
        Map<String, ? extends Number> groupingZone = getGroupingZone(paramPath, dataMappingHandler);
        boolean isTop = dataMappingHandler.isRootNode(lastCollectionParamPath);
        boolean matchResult;
        if (isTop) {
            matchResult = dataMappingHandler.getTotalCountByParamPath(lastCollectionParamPath) == groupingZone.keySet().size();
        } else {
            matchResult = matchWithParentCollectionZone(groupingZone, dataMappingHandler.getZoneByParamPath(lastCollectionParamPath));
        }
        if (!matchResult) {
            addChildLeafNodeToShortage(paramPath, shortageKeySet, dataMappingHandler);
            return;
        }

        // A root collection ends the climb; otherwise the check repeats with the collection node
        // as the new path.
        if (!isTop) {
            calculateShortageKeys(lastCollectionParamPath, shortageKeySet, dataMappingHandler);
        }
    }

    /**
     * Depth-first: a leaf adds itself, and any other node adds the leaves below it.
     */
    private void addChildLeafNodeToShortage(String paramPath, Set<String> shortageKeySet, DataMappingHandler dataMappingHandler) {
        if (dataMappingHandler.isLeafNode(paramPath)) {
            shortageKeySet.add(paramPath);
            return;
        }

        List<String> childrenParamPathList = dataMappingHandler.getChildrenParamPath(paramPath);
        for (String path : childrenParamPathList) {
            addChildLeafNodeToShortage(path, shortageKeySet, dataMappingHandler);
        }
    }

    /**
     * Only the parent's keys are checked, so extra keys in groupingZone cause no mismatch. For
     * example, parent {"a.0":2,"a.1":3} matches grouping {"a.0":2,"a.1":3,"a.2":1} but not
     * {"a.0":2}.
     */
    private boolean matchWithParentCollectionZone(Map<String, ? extends Number> groupingZone, Map<String, Integer> parentNodeZone) {
        for (Map.Entry<String, Integer> entry : parentNodeZone.entrySet()) {
            String key = entry.getKey();
            if (!groupingZone.containsKey(key)) {
                return false;
            }

            int parentNodeZoneValue = entry.getValue();
            int groupZoneValue = groupingZone.get(key).intValue();
            if (parentNodeZoneValue != groupZoneValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Directly under the root, the node's own zone is returned. Deeper down, each processed zone
     * key loses its last dotted segment and the remaining prefixes are counted, so values become
     * group sizes. For example, keys "x.0.1", "x.0.2" and "x.1.0" give {"x.0":2,"x.1":1}.
     */
    private Map<String, ? extends Number> getGroupingZone(String paramPath, DataMappingHandler dataMappingHandler) {
        String parentNodeParamPath = dataMappingHandler.getParentParamPath(paramPath);
        if(dataMappingHandler.isRootNode(parentNodeParamPath)){
            return dataMappingHandler.getZoneByParamPath(paramPath);
        }
        Map<String, Integer> zone = getProcessedZone(paramPath, dataMappingHandler);
        List<String> subKeyList = new ArrayList<>();
        for (String key : zone.keySet()) {
            subKeyList.add(key.substring(0, key.lastIndexOf(".")));
        }

        Map<String, Long> collect = subKeyList.stream().collect(Collectors.groupingBy(item -> item, Collectors.counting()));
        return MapUtils.isEmpty(collect) ? Maps.newHashMap() : collect;
    }

    /**
     * Under an array parent the zone is returned as is. Otherwise each key is cut to its first
     * idx+1 dotted segments, where idx is the number of dots in the nearest collection path; e.g.
     * collection "p.q" (idx 1) cuts key "p.q.r.s" at its second dot to "p.q". Keys that collapse
     * to the same prefix keep the value of whichever entry is put last.
     */
    private Map<String, Integer> getProcessedZone(String paramPath, DataMappingHandler dataMappingHandler) {
        String parentNodeParamPath = dataMappingHandler.getParentParamPath(paramPath);
        Map<String, Integer> zone = dataMappingHandler.getZoneByParamPath(paramPath);
        if (dataMappingHandler.isArray(parentNodeParamPath)) {
            return zone;
        }
        Map<String, Integer> newZone = new HashMap<>();
        String lastCollectionParamPath = dataMappingHandler.getLastCollectionNodeParamPath(paramPath);
        int idx = StringUtils.countMatches(lastCollectionParamPath, ".");
        for (Map.Entry<String, Integer> entry : zone.entrySet()) {
            String key = entry.getKey();
            int pos = StringUtils.ordinalIndexOf(key, ".", idx + 1);
            newZone.put(key.substring(0, pos), entry.getValue());
        }
        return newZone;
    }
}
