/*
 * Normalizes task and project detail maps and then copies values from those maps, process
 * variables, business rows or constants into report page data, driven by a list of parameter
 * mappings. A caller can use needGetTaskDetail and needGetBusinessData to decide which sources to
 * load, normalize the detail maps with regularProjectDetail or regularTaskDetail, and then pass
 * everything to resolveParamsMapping. That method reads each source value through a dotted path
 * and writes it, converted, into every entry of the target schema collection. In a path, the
 * suffixes [], [0] and [1] all select the first element of a collection, and [ALL] collects values
 * across it. No state is shared: every method is static and mutates the maps passed in.
 */
package com.drarenor.athena.atmc.report.toolkit;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.report.convert.ConverterInstanceHolder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Declared abstract so it cannot be instantiated; every member is static.
 */
public abstract class ReportUtils {

    /**
     * StringUtils.split treats each character of this separator as a delimiter and drops empty
     * tokens, so "a..b" splits into [a, b].
     */
    private static final String SEPARATOR = ".";

    /**
     * 判断映射配置是否加载任务参数
     */
    public static boolean needGetTaskDetail(List<TmReportParamsMappingDTO> paramsMappingList) {
        if (CollectionUtils.isEmpty(paramsMappingList)) {
            return false;
        }

        // Returns true as soon as one mapping has type PROJECT_INFO or PROCESS_VARIABLE; TASK_INFO
        // mappings alone do not make it true.
        return paramsMappingList.stream()
                .filter(paramsMapping -> "PROJECT_INFO".equals(paramsMapping.getType()) || "PROCESS_VARIABLE".equals(paramsMapping.getType()))
                .findFirst().isPresent();
    }

    /**
     * 判断映射配置是否加载业务数据
     */
    public static boolean needGetBusinessData(List<TmReportParamsMappingDTO> paramsMappingList) {
        if (CollectionUtils.isEmpty(paramsMappingList)) {
            return false;
        }

        // In resolveParamsMapping, only ACTIVE_ROW mappings read from businessData.
        return paramsMappingList.stream()
                .filter(paramsMapping -> "ACTIVE_ROW".equals(paramsMapping.getType()))
                .findFirst().isPresent();
    }

    /**
     * 国际化特定参数（项目名称、任务名称、任务来源等），
     * 时间转字符串，字符串转数组
     */
    public static void regularProjectDetail(Map projectDetail) {
        // Mutates the map in place, replacing each name with its text for the current language.
        projectDetail.put("name", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("name")));
        projectDetail.put("taskName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskName")));
        projectDetail.put("taskSourceName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskSourceName")));
        projectDetail.put("taskDueDateName", MessageUtils.getMessageByCurrentLanguage(projectDetail.get("taskDueDateName")));
        // Timestamps become date-only strings through regularTimestamp; values of any other type,
        // including strings, become null.
        projectDetail.put("taskStartTime", regularTimestamp(projectDetail.get("taskStartTime")));
        projectDetail.put("taskEndTime", regularTimestamp(projectDetail.get("taskEndTime")));
        projectDetail.put("taskDueDate", regularTimestamp(projectDetail.get("taskDueDate")));
        // Blank ids become an empty List. Text that starts with "[" is parsed as a JSON string
        // array. Any other text is split on commas, so "a,b" gives {"a","b"}. The non-blank cases
        // store a String[], not a List.
        String taskSourceIds = String.valueOf(projectDetail.get("taskSourceIds")) ;
        if(StringUtils.isBlank(taskSourceIds)){
            projectDetail.put("taskSourceIds", Collections.emptyList());
        }else{
            String[] sourceIds = null;
            if(taskSourceIds.startsWith("[")){
                List<String> tmpSourceIdList = JsonUtils.jsonToObject(taskSourceIds, new TypeReference<List<String>>() {
                });
                sourceIds = tmpSourceIdList.toArray(new String[0]);
            }else{
                sourceIds = taskSourceIds.split(",");
            }
            projectDetail.put("taskSourceIds", sourceIds);
        }
        Object bpmData = projectDetail.get("bpmData");
        // The bpmData JSON text is replaced by the Map parsed from it.
        projectDetail.put("bpmData", JsonUtils.jsonToObject(String.valueOf(bpmData), Map.class));
        // The businessUnit key is removed, and its JSON object's fields are merged into the top
        // level, overwriting keys of the same name. The cast throws ClassCastException if the
        // value is not a String.
        String businessUnit = (String) projectDetail.remove("businessUnit");
        if (StringUtils.isNotBlank(businessUnit)) {
            Map businessUnitMap = JsonUtils.jsonToObject(businessUnit, Map.class);
            projectDetail.putAll(businessUnitMap);
        }
    }

    /**
     * Follows the same pattern as regularProjectDetail, but also formats the backlog times, parses
     * "data" instead of bpmData, and extracts source ids by trimming the text.
     */
    public static void regularTaskDetail(Map taskDetail) {
        taskDetail.put("name", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("name")));
        taskDetail.put("taskName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskName")));
        taskDetail.put("taskSourceName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskSourceName")));
        taskDetail.put("taskDueDateName", MessageUtils.getMessageByCurrentLanguage(taskDetail.get("taskDueDateName")));
        taskDetail.put("taskStartTime", regularTimestamp(taskDetail.get("taskStartTime")));
        taskDetail.put("taskEndTime", regularTimestamp(taskDetail.get("taskEndTime")));
        taskDetail.put("backLogStartTime", regularTimestamp(taskDetail.get("backLogStartTime")));
        taskDetail.put("backLogEndTime", regularTimestamp(taskDetail.get("backLogEndTime")));
        taskDetail.put("taskDueDate", regularTimestamp(taskDetail.get("taskDueDate")));
        Object data = taskDetail.get("data");
        taskDetail.put("data", JsonUtils.jsonToObject(String.valueOf(data), Map.class));

        String taskSourceIds = String.valueOf(taskDetail.get("taskSourceIds")) ;
        if(StringUtils.isBlank(taskSourceIds)){
            taskDetail.put("taskSourceIds", Collections.emptyList());
        }else{
            // Expects a JSON array of quoted strings. For ["a","b"], dropping two characters from
            // each end gives a","b. Removing the quotes gives a,b, which splits into {"a","b"}.
            String tmpSourceIds = StringUtils.substring(taskSourceIds, 2, taskSourceIds.length() - 2);
            String[] sourceIds = StringUtils.split(StringUtils.remove(tmpSourceIds, '"'), ",");
            taskDetail.put("taskSourceIds", sourceIds);
        }
    }

    /**
     * Formats using yyyy-MM-dd, so the time of day is always dropped.
     */
    private static String regularTimestamp(Object value) {
        if (null == value) {
            return null;
        }
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else if (value instanceof LocalDate) {
            return ((LocalDate) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        }
        // Any unsupported type returns null. Running a detail map through normalization twice
        // therefore turns its already formatted date strings into null.
        return null;
    }

    /**
     * 填充报表参数
     *
     * @param reportPageData 报表pageData内容
     * @param paramsMappingList 映射配置参数
     */
    public static Map resolveParamsMapping(Map reportPageData, List<TmReportParamsMappingDTO> paramsMappingList,
            Map taskDetail, Map projectDetail, Map bpmData, Map businessData) {
        // Returns the input unchanged, possibly null, when there are no mappings or no page data.
        if (CollectionUtils.isEmpty(paramsMappingList) || MapUtils.isEmpty(reportPageData)) {
            return reportPageData;
        }

        // Mappings are applied in list order, so a later mapping that writes the same target name
        // overwrites an earlier one. Mappings of unrecognized types are ignored.
        for (TmReportParamsMappingDTO paramsMapping : paramsMappingList) {
            if ("TASK_INFO".equals(paramsMapping.getType())) {
                // For these types, the mapping value is a dotted path into the source map, such as
                // "data.items[0].code".
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(taskDetail, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if ("PROJECT_INFO".equals(paramsMapping.getType())) {
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(projectDetail, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if ("PROCESS_VARIABLE".equals(paramsMapping.getType())) {
                String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
                Object value = getSourceParamValueRecursion(bpmData, pathList, 0);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if ("ACTIVE_ROW".equals(paramsMapping.getType())) {
                // ACTIVE_ROW first selects the source schema entry inside businessData, then
                // resolves the path against its rows.
                Object value = getSourceParamValue(businessData, paramsMapping);
                setTargetParamValue(reportPageData, value, paramsMapping);
            } else if ("CONSTANT".equals(paramsMapping.getType())) {
                // CONSTANT writes the mapping value itself, and it still goes through the
                // converter.
                setTargetParamValue(reportPageData, paramsMapping.getValue(), paramsMapping);
            }
        }

        return reportPageData;
    }

    /**
     * The target schema key must hold a Collection, and every element of it receives the same
     * value. If the key is missing, the collection is null and the loop throws
     * NullPointerException.
     */
    private static void setTargetParamValue(Map pageData, Object value, TmReportParamsMappingDTO paramsMapping) {
        Collection targetDataList = (Collection) pageData.get(paramsMapping.getTargetSchema());
        for (Object targetData : targetDataList) {
            setTargetParamValueRecursion(targetData, value, StringUtils.split(paramsMapping.getName(), SEPARATOR), 0, paramsMapping.getConverter());
        }
    }

    /**
     * Walks the dotted target name. For "header.title", step 0 fetches or creates a HashMap under
     * "header", and step 1 puts the converted value under "title". A non-Map intermediate node
     * throws IllegalArgumentException.
     */
    private static void setTargetParamValueRecursion(Object targetData, Object value, String[] pathList, int idx, TmReportParamsMappingDTO.ConvertConfig convertConfig) {

        if (idx < pathList.length - 1) {
            if (targetData instanceof Map) {
                Object subTargetData = ((Map) targetData).get(pathList[idx]);
                if(null == subTargetData){
                    subTargetData = new HashMap<>();
                    ((Map) targetData).put(pathList[idx], subTargetData);
                }
                setTargetParamValueRecursion(subTargetData, value, pathList, ++idx, convertConfig);
                return;
            } else {
                throw new IllegalArgumentException("illegal value: 非叶子节点路径指向的对象值为集合/数组");
            }
        }

        ((Map) targetData).put(pathList[idx], ConverterInstanceHolder.convert(value, convertConfig));
    }

    /**
     * The source schema entry may be a single Map, which is wrapped into a one-element list, or a
     * List of Maps.
     */
    private static Object getSourceParamValue(Map pageData, TmReportParamsMappingDTO paramsMapping) {

        Object sourceDataObj = pageData.get(paramsMapping.getSourceSchema());
        if (null == sourceDataObj) {
            return null;
        }

        List<Map> sourceDataList = null;
        if (sourceDataObj instanceof Map) {
            sourceDataList = new ArrayList<>();
            sourceDataList.add((Map) sourceDataObj);
        } else {
            sourceDataList = (List<Map>) pageData.get(paramsMapping.getSourceSchema());
        }

        if (CollectionUtils.isEmpty(sourceDataList)) {
            return null;
        }

        String[] pathList = StringUtils.split(String.valueOf(paramsMapping.getValue()), SEPARATOR);
        // A leading [ALL] token, matched case-insensitively, resolves the rest of the path on
        // every row. The result has one entry per row, nulls included: "[ALL].qty" over two rows
        // gives [qty1, qty2].
        if ("[ALL]".equalsIgnoreCase(pathList[0])) {
            List<Object> resultList = new ArrayList<>();
            for (Map sourceData : sourceDataList) {
                Object result = getSourceParamValueRecursion(sourceData, Arrays.copyOfRange(pathList, 1, pathList.length), 0);
                resultList.add(result);
            }

            return resultList;
        } else if ("[]".equals(pathList[0]) || "[0]".equals(pathList[0]) || "[1]".equals(pathList[0])) {
            return getSourceParamValueRecursion(sourceDataList.get(0), Arrays.copyOfRange(pathList, 1, pathList.length), 0);
        } else {
            // With no leading index token, the whole path is resolved against the first row.
            return getSourceParamValueRecursion(sourceDataList.get(0), pathList, 0);
        }
    }

    /**
     * Resolves pathList from position idx onward, returning null as soon as an intermediate value
     * is missing.
     */
    private static Object getSourceParamValueRecursion(Object sourceData, String[] pathList, int idx) {
        // An empty path returns the source itself, so "[ALL]" alone in getSourceParamValue yields
        // the whole rows.
        if (null == sourceData || 0 == pathList.length) {
            return sourceData;
        }

        // 任意层级取集合第1个成员
        String path = pathList[idx];

        // Non-leaf steps cast the current value to Map, so a List reaching this point throws
        // ClassCastException.
        if (idx < pathList.length - 1) {
            // 非叶子节点
            Map tmpSourceData = (Map) sourceData;
            // For "items[0].code", the step takes the first element of "items" and continues with
            // "code" on it.
            if (path.endsWith("[]") || path.endsWith("[0]") || path.endsWith("[1]")) {
                // 如: refTaskSource[1]/refTaskSource[0]/refTaskSource[]  路径结尾限定为取集合的第一个成员
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                return getSourceParamValueRecursion(getFirstElement(tmpSourceData.get(tmpPath)), pathList, ++idx);
            } else if (path.endsWith("[ALL]")) {
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                List<Object> resultList = new ArrayList<>();
                Object tmpSourceDataList = tmpSourceData.get(tmpPath);
                if (null == tmpSourceDataList) {
                    return null;
                }
                if(tmpSourceDataList instanceof List){
                    for (Object element : (List) tmpSourceDataList) {
                        // Each element works on its own copy of the index, so every element
                        // continues from the same next step.
                        int tmpIdx = idx;
                        tmpIdx++;
                        Object result = getSourceParamValueRecursion(element, pathList, tmpIdx);
                        resultList.add(result);
                    }
                }else if(tmpSourceDataList.getClass().isArray()){
                    for (Object element : (Object[]) tmpSourceDataList) {
                        int tmpIdx = idx;
                        tmpIdx++;
                        Object result = getSourceParamValueRecursion(element, pathList, tmpIdx);
                        resultList.add(result);
                    }
                }else{
                    Object result = getSourceParamValueRecursion(tmpSourceDataList, pathList, ++idx);
                    resultList.add(result);
                }
                return resultList;
            } else {
                return getSourceParamValueRecursion(tmpSourceData.get(path), pathList, ++idx);
            }
        } else {
            // 叶子节点
            Map tmpSourceData = (Map) getFirstElement(sourceData);
            // At the leaf, a List or array in sourceData is first reduced to its first element. A
            // [], [0] or [1] suffix then returns the first element of the field's value.
            if (path.endsWith("[]") || path.endsWith("[0]") || path.endsWith("[1]")) {
                // 如: refTaskSource[1]/refTaskSource[0]/refTaskSource[]  路径结尾限定为取集合的第一个成员
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                return getFirstElement(tmpSourceData.get(tmpPath));
            } else if (StringUtils.upperCase(path).endsWith("[ALL]")) {
                String tmpPath = StringUtils.substring(path, 0, path.lastIndexOf("["));
                return tmpSourceData.get(tmpPath);
            } else {
                return tmpSourceData.get(path);
            }
        }
    }

    /**
     * Returns the first member of a non-empty List or object array, null for an empty one, and any
     * other value unchanged. A primitive array fails the Object[] cast.
     */
    private static Object getFirstElement(Object sourceData) {
        if (null == sourceData) {
            return null;
        }
        if(sourceData instanceof List){
            List<Object> tmpSourceDataList = (List) sourceData;
            return CollectionUtils.isNotEmpty(tmpSourceDataList) ? tmpSourceDataList.get(0) : null;
        }else if(sourceData.getClass().isArray()){
            Object[] tmpSourceDataArray = (Object[]) sourceData;
            return ArrayUtils.isNotEmpty(tmpSourceDataArray) ? tmpSourceDataArray[0] : null;
        }
        return sourceData;
    }
}
