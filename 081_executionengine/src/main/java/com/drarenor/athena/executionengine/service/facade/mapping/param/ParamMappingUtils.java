/*
 * Builds the request parameters of one action from mapped source data. For each requested
 * ParamElement it looks up its source ParamBase mappings and checks that their paths exist. Plain
 * cases are assembled directly. When sources run through object collections, constructUpperLevel
 * walks each collection level, and buildLowerLevel, assembleComplex and assembleCollection fill
 * the leaf maps. Before anything reads values, the per-source element indexes are set through the
 * shared ConstructionUtils, so the order setJsonPath-then-read matters at every level. setApiData
 * later flattens the nested lists into one map per index combination.
 */
package com.drarenor.athena.executionengine.service.facade.mapping.param;

import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.enumtype.ValueTypeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.model.ParamElement;
import com.drarenor.athena.executionengine.model.ServiceResult;
import com.drarenor.athena.executionengine.util.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves a single action. Its context, actionId, parameter list and ConstructionUtils
 * are fixed at construction and reused by every method, so mapping calls on one instance share the
 * index state held in constructionUtils.
 */
public class ParamMappingUtils {

    ExecuteContext context;

    String actionId;

    List<ParamBase> actionParams;

    ConstructionUtils constructionUtils;

    private static final Logger LOGGER = LoggerFactory.getLogger(ParamMappingUtils.class);

    public ParamMappingUtils(ExecuteContext context,String actionId) {
        this.context=context;
        this.actionId=actionId;
        // The action's parameter list is loaded once here and handed to ConstructionUtils, which
        // resolves every ParamElement to its sources.
        this.actionParams = context.getActionParam(actionId).getParams();
        constructionUtils = new ConstructionUtils(this.context, this.actionParams);
    }

    /**
     * Returns 1 straight away for a single source. Otherwise it gathers the distinct getRootSize
     * values of the sources that are collection roots and returns the number of distinct sizes. So
     * sizes 3 and 3 give {3} and return 1, no roots gives 0, and sizes 3 and 4 give {3,4} and
     * return -1. The caller only tests for a negative value.
     */
    private int calculateRootSize(Map<String, ParamBase> paramBaseList){
        if(paramBaseList.size()==1){
            return 1;
        }
        Set<Integer> rootSizeSet = new HashSet<Integer>();
        int loopNum = 0;
        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()){
            ParamBase paramBase = paramBaseEntry.getValue();

            if (!paramBase.isCollectionRoot(context.getDataMappingManager(), actionId)) {
                continue;
            }

            int rootSize = paramBase.getRootSize(context.getDataMappingManager(), actionId);

            rootSizeSet.add(rootSize);

            // The set can only grow past one entry once a second root has been added, so the first
            // mismatch logs that source and stops the scan.
            if(loopNum>0 && rootSizeSet.size() > 1){
                String srcActionId = paramBase.getSrcActionId(context);
                LOGGER.error("构建退出！参数多来源长度不一致: actionId:{}, valueParam:{}", srcActionId, paramBase.getValue());
                break;
            }
            loopNum++;
        }

        return rootSizeSet.size() > 1 ? -1 : rootSizeSet.size();
    }


    /**
     * Appends one entry to apiParams for each mapped request parameter, in request order.
     * Parameters with no mapping, or whose checked paths are absent and optional, are skipped. A
     * size mismatch between sources stops the whole mapping and returns a failed ServiceResult,
     * leaving apiParams partly filled.
     */
    public ServiceResult mappingReqParam(List<Object> apiParams, List<ParamElement> requestParameters) {
        //requestParameters -第一层 循环
        for(ParamElement paramElement : requestParameters) {

            Map<String, ParamBase> paramBaseMap = constructionUtils.getSrcParamBase(paramElement);

            if(MapUtils.isEmpty(paramBaseMap)){
                LOGGER.info("循环requestParameters时，检查出ParamElement对应的映射关系不存在,即将continue,paramName:{}", paramElement.getParamName());
                continue;
            }

            // Throws instead of returning when a required parameter has a source path that is
            // missing from the data.
            if (!mappingRelationCheck(paramBaseMap, paramElement)) {
                continue;
            }

            int rootSize = calculateRootSize(paramBaseMap);

            if(rootSize<0){
                LOGGER.error("计算多来源的rootSize数据量不相同，检查数据");
                return new ServiceResult(false, "计算多来源的rootSize数据量不相同，检查数据");
            }

            // The path lists in this map are extended by isNeedConstructUpper. constructUpperLevel
            // then indexes them by level, so both must see the same map instance.
            Map<String, List<String>> pathInfoGroup = constructionUtils.getPathInfo(paramBaseMap, actionId);

            boolean isNeedConstructUpper = isNeedConstructUpper(paramElement, pathInfoGroup);

            // With no collection level on any source, the element is built once against the
            // current indexes and added as a single value.
            if(!isNeedConstructUpper){
                apiParams.add(assemble(paramElement));
                continue;
            }

            List<Object> paramList = new ArrayList<>();

            boolean constructResult = constructUpperLevel(paramList, paramElement, paramBaseMap, pathInfoGroup, 0);
            if (!constructResult) {
                return new ServiceResult(false, "不同源数据，在同层次的数量不一致");
            }

            // A top level with exactly one element is unwrapped, so the caller sees that element
            // instead of a one-item list.
            apiParams.add(paramList.size() == 1 ? paramList.get(0) : paramList);
        }

        return new ServiceResult(true);
    }

    /**
     * 检查备选的映射关系是否有可能有效，若必填，则不执行直接抛出异常
     *
     * @param paramBaseMap
     * @param paramElement
     * @return
     */
    private boolean mappingRelationCheck(Map<String, ParamBase> paramBaseMap, ParamElement paramElement) {
        // Scans every source and throws at the first missing path when the element is required.
        // For an optional element the returned flag reflects only the last source iterated. For
        // example, with the first source missing and the second present it returns true.
        boolean pathExists = false;
        for (Map.Entry<String, ParamBase> entry : paramBaseMap.entrySet()) {
            ParamBase paramBase = entry.getValue();
            pathExists = paramBase.pathIsExistsInData(context.getDataMappingManager(), actionId, paramBase.getValue());
            if (!pathExists && paramElement.getIsRequired()) {
                throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.MAPPING_RELATION_NOT_FOUND_IN_SOURCE_DATA, paramElement.getParamPath());
            }
        }
        return pathExists;
    }


    /**
     * For a non-array OBJECT element, each source whose path exists and resolves to an object
     * collection has its own value path appended to its path list in pathInfoGroup. The result is
     * true when any list in the group is non-empty, counting entries that getPathInfo already
     * supplied.
     */
    private boolean isNeedConstructUpper(ParamElement paramElement,Map<String, List<String>> pathInfoGroup){
        Map<String, ParamBase> paramBaseList = constructionUtils.getSrcParamBase(paramElement);

        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()){
            ParamBase paramBase = paramBaseEntry.getValue();

            if (!paramBase.pathIsExistsInData(context.getDataMappingManager(), actionId, paramBase.getValue()))
                continue;

            if(isComplexProperties(paramElement) && paramBase.isObjectCollectionParam(context.getDataMappingManager(), actionId, paramBase.getValue())) {
                List<String> pathInfo = pathInfoGroup.get(constructionUtils.getMultipleSourceKey(paramBase));
                pathInfo.add(paramBase.getValue());
            }
        }

        return isDataHaveCollection(pathInfoGroup);
    }
    /**
     * 是否有集合类
     * @param pathInfoGroup
     * @return
     */
    private boolean isDataHaveCollection(Map<String,List<String>> pathInfoGroup){
        for(Map.Entry<String,List<String>> pathInfoEntry : pathInfoGroup.entrySet()){
            if(pathInfoEntry.getValue().size()>0)
                return true;
        }
        return false;
    }

    /**
     * 用于将apiParamList中item为List转为item为Map的值
     * reformList中item为Map的值，则将其转为APIData的一项数据，最终需要返回有多个item的APIData
     * @param apiParamList
     * @return
     */
    public List<Map<String, Object>> mergeApiData(List<Object> apiParamList) {

        return setApiData(apiParamList);
    }

    /**
     * Flattens nested lists recursively into maps. Example: [mapA, [[mapB1],[mapB2]]] gives
     * paramSize 2. Position 0 yields [mapA, [mapB1]]. Recursing, [mapB1] has a Map first, so it
     * yields [mapA, mapB1], which has no lists and merges into one map holding A and B1. Position
     * 1 likewise gives A with B2, so two maps return.
     */
    public List<Map<String, Object>> setApiData(List<Object> apiParamList) {
        int paramSize = getParamSize(apiParamList);
        List<Map<String, Object>> apiData = new ArrayList<>();

        // At the bottom level, non-list items are merged into one map, with later keys overwriting
        // earlier ones. An empty merge yields an empty result instead of an empty map.
        if (paramSize == 0) {
            Map<String, Object> apiParam = new HashMap<>();
            for (Object apiParamData : apiParamList) {
                if (apiParamData instanceof List) {
                    //todo 正常不应有此情况，这里是否仅需记录log
                    continue;
                }
                // Every non-list item here must be a Map, or the cast throws ClassCastException.
                apiParam.putAll((Map<String, Object>) apiParamData);
            }
            if (!MapUtils.isEmpty(apiParam)) {
                apiData.add(apiParam);
            }
            return apiData;
        }

        for (int pos = 0; pos < paramSize; pos++) {
            List<Object> deepApiParamList = new ArrayList<>();
            for (Object apiParam : apiParamList) {

                // Non-list items such as merged maps are carried unchanged into every position's
                // branch.
                if (!(apiParam instanceof List<?>)) {
                    deepApiParamList.add(apiParam);
                    continue;
                }
                if (CollectionUtils.isEmpty((List<?>) apiParam)) {
                    //todo 正常不应有此情况，这里是否仅需记录log
                    continue;
                }
                // A list whose first element is a Map contributes only that first element at every
                // position. This is how the single-element lists built at the deepest level get
                // unwrapped.
                if (((List<?>) apiParam).get(0) instanceof Map) {
                    deepApiParamList.add(((List<?>) apiParam).get(0));
                    //todo 正常不应有此情况，这里是否仅需记录log
                    continue;
                }

                // A list shorter than the widest list at this level cannot supply position pos, so
                // the build fails with SAME_LEVER_SIZE_DIFF.
                if (pos > ((List) apiParam).size() - 1){
                    throw new BusinessException(ErrorCodeEnum.SAME_LEVER_SIZE_DIFF.getCode(), ErrorCodeEnum.SAME_LEVER_SIZE_DIFF.getMessage());
                }
                deepApiParamList.add(((List) apiParam).get(pos));
            }

            apiData.addAll(setApiData(deepApiParamList));

        }

        return apiData;
    }

    /**
     * Returns the largest size among the list items. It is 0 when no item is a list or all lists
     * are empty, which is what ends the setApiData recursion.
     */
    private int getParamSize(List<Object> apiParamList){
        int paramSize = 0;
        for (Object apiParam : apiParamList) {

            //取最大的那个倒数第二层级的数量
            if (!(apiParam instanceof List<?>)) {
                continue;
            }
            if (paramSize == 0  || (paramSize !=0 && paramSize < ((List) apiParam).size()) ) {
                paramSize = ((List) apiParam).size();
            }
        }
        return paramSize;
    }

    /**
     * 检查多来源同层次的数据量是否相同
     *
     * @param dataSizeInPathInfo
     * @return
     */
    private boolean isSameDataSizeInDifferentSource(Map<String, Integer> dataSizeInPathInfo) {

        int lastSize = 0;
        boolean isFirstRun = true;
        boolean isSameSize = true;


        for (Map.Entry<String, Integer> dataSizeInPathInfoEntry:dataSizeInPathInfo.entrySet()) {
            int size = dataSizeInPathInfoEntry.getValue();

            if (isFirstRun) {
                isFirstRun = false;
                lastSize = size;
            }

            if (lastSize != size) {
                isSameSize = false;
                break;
            }

            lastSize = size;
        }
        return isSameSize;
    }

    /**
     * Builds one collection level per call, recursing on pos. Every source needs a path entry at
     * pos, and all sources must hold the same element count there. For each index i it appends a
     * fresh sublist and sets every source's index at this level to i. It then either recurses to
     * pos + 1 or, at the deepest level, builds the leaf into the sublist. Example: one source with
     * paths [p0, p1] and 2 elements at p0 yields two sublists, each filled by a call at pos 1.
     */
    private boolean constructUpperLevel(List<Object> parentList, ParamElement requestParameter, Map<String, ParamBase> paramBaseList, Map<String,List<String>> pathInfoGroup,int pos){

        Map<String, Integer> dataSizeInPathInfo = new HashMap<String, Integer>();

        int pathLevel = 0;

        for (Map.Entry<String, ParamBase> paramEntry : paramBaseList.entrySet()) {
            //获取每一条路径长度
            List<String> pathList = pathInfoGroup.get(paramEntry.getKey());
            // pathLevel ends as the longest path list among the sources and decides which pos is
            // the last level.
            if (pathList.size() > pathLevel) {
                pathLevel = pathList.size();
            }
            ParamBase param = paramEntry.getValue();

            // A source whose path list has no entry at this level does not match the others.
            if (pos >= pathList.size()) {
                return false;
            }

            int size = param.getPathDataSize(context.getDataMappingManager(), actionId, pathList.get(pos));
            // Sizes are keyed by the source's value path, so two sources with the same value
            // occupy one entry and are compared once.
            dataSizeInPathInfo.put(param.getValue(), size);
        }

        if (!isSameDataSizeInDifferentSource(dataSizeInPathInfo)) {
            LOGGER.error("不同源数据，在同层次的数量不一致！");
            return false;
        }

        // 检查同层次多来源的数据量是否相同
        int sourceSize = checkAndGetMultiSrcSizeOnSameLevel(pathInfoGroup, paramBaseList, pos);

        if (sourceSize < 0) {
            return false;
        }

        for (int i = 0;i < sourceSize;i++) {

            List<Object> list = new ArrayList<>();

            parentList.add(list);

            for (Map.Entry<String, ParamBase> paramEntry : paramBaseList.entrySet()) {
                List<String> pathList = pathInfoGroup.get(paramEntry.getKey());

                // Indexes must be set for all sources before descending, because the next level
                // and the leaf reads resolve against these positions.
                constructionUtils.setJsonPath(paramEntry.getValue(), actionId, pathList.get(pos), i);
            }

            if (pos == pathLevel - 1 || pathLevel == 0 ) {
                if (!buildLowerLevel(list, requestParameter)) {
                    return false;
                }
            }
            else {
                if(!constructUpperLevel(list, requestParameter, paramBaseList, pathInfoGroup, pos + 1))return false;
            }
        }
        return true;
    }

    /**
     * Finds the source's path list by its multiple-source key rather than by the map key, and
     * counts the data at the path for this level.
     */
    private int getDataSize(Map<String, List<String>> pathInfoMap, ParamBase paramBase, int pos) {
        List<String> pathList = pathInfoMap.get(constructionUtils.getMultipleSourceKey(paramBase));

        return paramBase.getPathDataSize(context.getDataMappingManager(), actionId, pathList.get(pos));
    }

    /**
     * Puts the value of the first source in the map's iteration order under the parameter name. It
     * returns false only when the element has no mapping at all. A required element with a null
     * source mapping or a null value throws. An optional one is stored even when the value is
     * null.
     */
    private boolean assembleSimpleProperty(HashMap<String,Object> param,ParamElement requestParameter){
        Map<String, ParamBase> paramBaseMap = constructionUtils.getSrcParamBase(requestParameter);
        if(MapUtils.isEmpty(paramBaseMap)){
            //todo 是否记录 log
            return false;
        }

        String[] keys = paramBaseMap.keySet().toArray(new String[0]);

        if (keys.length == 0)    {
            return false;
        }


        ParamBase paramBase   = paramBaseMap.get(keys[0]);

        if (paramBase == null) {

            if (requestParameter.getIsRequired()) {
                throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.REQUIRE_FIELD_NONE_MAPPING_RELATION, requestParameter.getParamPath());
            }

        } else {
            Object elementValue = getValueByParamBase(paramBase);

            if(requestParameter.getIsRequired()){
                if (elementValue == null) {
                    throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.REQUIRE_FIELD_NONE_DATA, buildExceptionInfo(requestParameter.getActionId(), paramBase));
                }
                param.put(requestParameter.getParamName(), elementValue);
            }else{
                param.put(requestParameter.getParamName(), elementValue);
            }
        }
        return true;
    }

    /**
     * Produces text of the form "actionId:<id>;name:<name>;value:<value>" for the required-field
     * error.
     */
    private String buildExceptionInfo(String actionId, ParamBase paramBase) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("actionId:").append(actionId);
        sBuilder.append(";name:").append(paramBase.getName());
        sBuilder.append(";value:").append(paramBase.getValue());

        return sBuilder.toString();
    }

    /**
     * 创建最后一层Param
     * @param lastLevelList
     * @param requestParameter
     * @return
     */
    private boolean buildLowerLevel(List<Object> lastLevelList,ParamElement requestParameter){
        HashMap<String,Object> param = new HashMap<>();
        if(isSingleProperties(requestParameter) || isSingleCollectionProperties(requestParameter)){
            //单一数据类型
            if (!assembleSimpleProperty(param,requestParameter)) {
                return false;
            }
            lastLevelList.add(param);
        }else if(isComplexProperties(requestParameter)){
            //构造子元素的List
            HashMap<String,Object> paramItem = new HashMap<>();
            param.put(requestParameter.getParamName(), paramItem);

            boolean result = assembleComplex(paramItem,requestParameter.getChildElements(),requestParameter);
            if(!result)return false;
            lastLevelList.add(param);

        }else if(isObjectCollectionProperties(requestParameter)){
            //标记是否有有效数据，如果集合内结构下面数据全部为空，则说明此集合为无效集合
            List<HashMap<String,Object>> paraList = new ArrayList<>();
            param.put(requestParameter.getParamName(), paraList);
            Map<String, ParamBase> paramBaseList = constructionUtils.getSrcParamBase(requestParameter);

            int compareSize = 0;
            boolean isCompareSizeInCollectionPath = false;
            for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()) {
                ParamBase paramBase = paramBaseEntry.getValue();
                // Sizes are taken at the index positions already set by the upper levels, so each
                // collection is counted within the current parent element.
                int size = paramBase.getDataSize(context.getDataMappingManager(), actionId, paramBase.getValue(), constructionUtils.getJsonPath(paramBase, actionId));
                // A non-positive size resets the base, so the next source becomes the reference.
                // Sizes 0 then 3 pass with compareSize 3, while 3 then 0 fail.
                if (compareSize <= 0) {
                    compareSize = size;
                    if (paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue()) > 0) {
                        isCompareSizeInCollectionPath = true;
                    }
                    continue;
                }
                if (compareSize != size) {
                    return false;
                }

                // When both sizes are 1, a source with a collection on its path and one without
                // are treated as different structures and rejected.
                if (size == 1) {
                    int collectionLevelInPath = paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue());
                    boolean isPathSame = (collectionLevelInPath > 0 && !isCompareSizeInCollectionPath) ||
                            (collectionLevelInPath == 0 && isCompareSizeInCollectionPath);

                    if (isPathSame) {
                        LOGGER.error("路径结构不同，虽然数据量都是1，但是依然不认为是合法结构：paramBase.name:{}", paramBase.getName());
                        return false;
                    }
                }
            }

            for(int i=0;i<compareSize;i++){
                setDataSrcJsonPath(paramBaseList, i);
                HashMap<String,Object> paramItem = new HashMap<>();
                boolean isSuccess = assembleComplex(paramItem,requestParameter.getChildElements(),requestParameter);
                if(!isSuccess)return false;
                // Items whose children produced nothing are dropped, so paraList may be shorter
                // than compareSize.
                if(MapUtils.isNotEmpty(paramItem)){
                    paraList.add(paramItem);
                }
            }

            handleIsRequire(lastLevelList, requestParameter, param, paraList);
        }
        return true;
    }

    /**
     * 更新data和src的jsonPath
     * @param paramBaseList
     * @param i
     */
    private void setDataSrcJsonPath(Map<String, ParamBase> paramBaseList, int i) {
        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()) {
            constructionUtils.setJsonPath(paramBaseEntry.getValue(), actionId, paramBaseEntry.getValue().getValue(), i);
        }
    }

    /**
     * Returns the element count shared by all sources at level pos, or -1 on any size mismatch or
     * on a size-1 structure mismatch. It uses the same non-positive reset rule as buildLowerLevel,
     * and an empty map gives 0.
     */
    private int checkAndGetMultiSrcSizeOnSameLevel(Map<String, List<String>> pathInfoGroup, Map<String, ParamBase> paramBaseList, int pos) {

        int compareSize = 0;
        boolean isCompareSizeInCollectionPath = false;
        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()){
            ParamBase paramBase = paramBaseEntry.getValue();
            int size = getDataSize(pathInfoGroup, paramBase, pos);
            if (compareSize <= 0) {
                // 首个元素初始化
                compareSize = size;
                if (paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue()) > 0) {
                    isCompareSizeInCollectionPath = true;
                }
                continue;
            }

            if (compareSize != size) {
                compareSize = -1 ;
                return compareSize;
            }

            if (size == 1) {
                int collectionCountInPath = paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue());
                boolean isPathSame = (collectionCountInPath > 0 && !isCompareSizeInCollectionPath) ||
                        (collectionCountInPath == 0 && isCompareSizeInCollectionPath);

                if (isPathSame) {
                    LOGGER.error("路径结构不同，虽然数据量都是1，但是依然不认为是合法结构：paramBase.name:{}", paramBase.getName());
                    compareSize = -1;
                    return compareSize;
                }
            }
        }

        return compareSize;
    }

    /**
     * 兼容老逻辑。required为false情况，参数可以不存在
     * @param lastLevelList
     * @param requestParameter
     * @param param
     * @param paraList
     */
    private void handleIsRequire(List<Object> lastLevelList, ParamElement requestParameter, HashMap<String, Object> param, List<HashMap<String, Object>> paraList) {
        if (requestParameter.getIsRequired()) {
            if (MapUtils.isEmpty(param)) {
                throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.REQUIRE_FIELD_NONE_DATA, requestParameter.getParamPath());
            }

            //兼容某个参数作为key对应的value值是集合
            if(param.get(requestParameter.getParamName()) instanceof List && CollectionUtils.isEmpty((Collection<?>) param.get(requestParameter.getParamName()))){
                throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.REQUIRE_FIELD_NONE_DATA, requestParameter.getParamPath());
            }
            lastLevelList.add(param);

        } else {

            if(paraList.size()>0){
                lastLevelList.add(param);
            }
        }
    }

    /**
     * Builds the element against the current indexes and returns the single built entry. If
     * buildLowerLevel adds nothing, the empty list itself is returned, and setApiData skips it at
     * the bottom level.
     */
    private Object assemble(ParamElement requestParameter){
        List<Object> lastLevelList = new ArrayList<>();
        buildLowerLevel(lastLevelList,requestParameter);
        if(lastLevelList.size()>0)
            return lastLevelList.get(0);
        return lastLevelList;
    }

    /**
     * Fills param with the child elements of one object, skipping children that have no mapping or
     * whose optional paths are missing. A failure ends the loop and returns false, leaving param
     * partly filled. The parent's sources are passed on so collection children can be counted
     * inside the current parent element.
     */
    private boolean assembleComplex(HashMap<String,Object> param,List<ParamElement> childElements, ParamElement requestParameter){
        boolean isSuccess = true;
        //获取最近一层父元素的ParamBase集合,获取jsonPath下标起始位置
        Map<String, ParamBase> parentParamBaseList = constructionUtils.getSrcParamBase(requestParameter);
        //childElements - 第二层 - 循环
        for(ParamElement childElement : childElements){

            Map<String, ParamBase> paramBaseMap = constructionUtils.getSrcParamBase(childElement);

            if(MapUtils.isEmpty(paramBaseMap)){
                LOGGER.debug("向下构建时，检查出childElement对应的映射关系不存在,即将continue,paramName:{}", childElement.getParamName());
                continue;
            }

            if(! mappingRelationCheck(paramBaseMap, childElement)) {
                continue;
            }

            if(isSingleProperties(childElement) || isSingleCollectionProperties(childElement)){
                //单一数据类型
                isSuccess = assembleSimpleProperty(param,childElement);
                if(!isSuccess)break;
            }else if(isComplexProperties(childElement)){//构造子元素的List
                HashMap<String,Object> paramItem = new HashMap<>();
                param.put(childElement.getParamName(), paramItem);
                isSuccess = assembleComplex(paramItem,childElement.getChildElements(),childElement);
                if(!isSuccess)break;
            }else if(isObjectCollectionProperties(childElement)){
                boolean result = assembleCollection(paramBaseMap, parentParamBaseList, childElement, param);
                if(!result)return false;
            }
        }
        return isSuccess;
    }

    /**
     * Sizes each child source relative to its real parent's current index path, using the same
     * comparison rules as checkAndGetMultiSrcSizeOnSameLevel. Unlike buildLowerLevel, it keeps
     * empty item maps and always stores the list, even with zero items.
     */
    private boolean assembleCollection(Map<String, ParamBase> paramBaseList, Map<String, ParamBase> parentParamBaseList, ParamElement childElement,HashMap<String,Object> param){

        int compareSize = 0;
        boolean isCompareSizeInCollectionPath = false;
        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()) {

            ParamBase paramBase = paramBaseEntry.getValue();

            //真正的父级，即数组类型
            ParamBase parentParamBase = constructionUtils.getRealParentParamBase(paramBase, parentParamBaseList);

            int size = paramBase.getPathDataSize(context.getDataMappingManager(), actionId, paramBase.getValue(), constructionUtils.getJsonPath(parentParamBase, actionId));
            if (compareSize <= 0) {
                // 首个元素初始化
                compareSize = size;
                if (paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue()) > 0) {
                    isCompareSizeInCollectionPath = true;
                }
                continue;
            }
            if (compareSize != size) {
                return false;
            }

            if (size == 1) {
                int collectionLevelInPath = paramBase.countCollectionInPath(context.getDataMappingManager(), actionId, paramBase.getValue());
                boolean isPathSame = (collectionLevelInPath > 0 && !isCompareSizeInCollectionPath) ||
                        (collectionLevelInPath == 0 && isCompareSizeInCollectionPath);

                if (isPathSame) {
                    LOGGER.error("路径结构不同，虽然数据量都是1，但是依然不认为是合法结构：paramBase.name:{}", paramBase.getName());
                    return false;
                }
            }
        }

        List<HashMap<String,Object>> paraList = new ArrayList<>();
        for(int i=0;i<compareSize;i++){
            HashMap<String,Object> paramItem = new HashMap<>();
            setEveryParamJsonPath(paramBaseList, i);
            boolean isSuccess = assembleComplex(paramItem,childElement.getChildElements(),childElement);
            if(!isSuccess)return false;
            paraList.add(paramItem);
        }
        param.put(childElement.getParamName(), paraList);
        return true;
    }

    /**
     * 更新每个参数的path下标
     * @param paramBaseList
     * @param pos - 第几个数组下标值
     */
    private void setEveryParamJsonPath(Map<String, ParamBase> paramBaseList, int pos) {
        for(Map.Entry<String, ParamBase> paramBaseEntry : paramBaseList.entrySet()) {
            constructionUtils.setJsonPath(paramBaseEntry.getValue(), actionId, paramBaseEntry.getValue().getValue(), pos);
        }
    }

    /**
     * Reads the value at the concrete path formed from the indexes set earlier, so it must run
     * after the enclosing levels have positioned their sources.
     */
    private Object getValueByParamBase(ParamBase paramBase){
        String concreteCollectionPath = constructionUtils.getJsonPath(paramBase,actionId);
        return paramBase.getData(context, concreteCollectionPath);
    }

    /**
     * Together with isSingleCollectionProperties this covers every non-OBJECT type, while
     * isComplexProperties and isObjectCollectionProperties split OBJECT by the array flag.
     */
    private boolean isSingleProperties(ParamElement element){
        return !(ValueTypeEnum.OBJECT == element.getValueType() || element.getArray());
    }

    private boolean isSingleCollectionProperties(ParamElement element){
        return !(ValueTypeEnum.OBJECT == element.getValueType()) && element.getArray();
    }

    private boolean isObjectCollectionProperties(ParamElement element){
        return ValueTypeEnum.OBJECT == element.getValueType() && element.getArray();
    }

    private boolean isComplexProperties(ParamElement element){
        return ValueTypeEnum.OBJECT == element.getValueType() && !element.getArray();
    }
}
