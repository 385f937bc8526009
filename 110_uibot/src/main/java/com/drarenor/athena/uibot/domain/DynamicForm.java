/*
 * Describes one dynamic form page: headings, layout components, style, rules, initial page data,
 * submit actions, execution context, paging and data sources. Two helpers seed the page data.
 * bindEmptyPageData turns field definitions into an object of empty placeholder values.
 * initPageData wraps that object, or an empty list for array results, under the data-source name.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 动态表单元定义
 */
@Data
public class DynamicForm {

    private static final String DATA_TYPE_DATE = "date";
    private static final String DATA_TYPE_STRING = "string";
    private static final String DATA_TYPE_NUMBER = "number";
    private static final String DATA_TYPE_NUMERIC = "numeric";
    private static final String DATA_TYPE_BOOLEAN = "boolean";
    private String title;
    private String subTitle;
    private String description;
    // 表单icon信息
    private String icon;
    private List<AbstractComponent> layout;
    private Map<String, Object> style = new HashMap<>();
    private List<Map<String, Object>> rules = new ArrayList<>();

    // 页面初始数据
    @LanguageMark(doProcess = false)
    private Map<String, Object> pageData = new HashMap<>();

    /**
     * Excluded from JSON output by Jackson.
     */
    @JsonIgnore
    private Map<String, Map<String, Integer>> pageDataIndex;

    private Map<String, List<String>> pageDataKeys;

    private List<SubmitAction> actions;
    private Boolean finished;
    private String finishedTitle;
    private ExecuteContext executeContext;
    private Integer pageCountSize;
    private PageInfo pageInfo;
    Map<String, TmQueryAction> dataSources;

    private TreeConfigDTO treeConfigDTO;

    private Map<String, Object> mechnismConfig;

    @JsonIgnore
    public Map bindEmptyPageData(List<AllFields> allFields) {
        // Null or empty field lists yield an empty map.
        if (CollectionUtils.isEmpty(allFields)) {
            return new HashMap<>();
        }
        Set<String> keys = allFields.stream().map(AllFields::getName).collect(Collectors.toSet());
        if (keys.isEmpty()) {
            return new HashMap<>();
        }
        Map pageDataMap = new HashMap<>();

        // Each distinct field name gets one entry; when several fields share a name, the data type
        // of any one of them is used.
        for (String key : keys) {
            Optional<String> dataType = allFields.stream()
                    .filter(field -> key.equals(field.getName()))
                    .map(field -> Objects.toString(field.getDataType(), "")).findAny();
            if (dataType.isPresent()) {
                String type = dataType.get();
                // A null data type becomes an empty string and so falls to the string placeholder;
                // for example, fields items(array), meta(object) and qty(number) give {items: [],
                // meta: {}, qty: ""}.
                if ("array".equals(type)) {
                    pageDataMap.put(key, new Object[0]);
                } else if ("object".equals(type)) {
                    pageDataMap.put(key, new HashMap<>());
                } else {
                    pageDataMap.put(key, "");
                }
            }
        }
        return pageDataMap;
    }


    @JsonIgnore
    public void initPageData(String dataSourceName, List<MetadataField> showFields, DynamicForm page, List<AllFields> allFields) {
        Map pageData = new HashMap<>();
        // An empty showFields list takes the list branch, so only a non-array first field produces
        // an object placeholder; the other show fields are not consulted.
        if (showFields.size() > 0 && !showFields.get(0).isArray()) {
            // 非数组时，预填一个空对象

            Map firstData = bindEmptyPageData(allFields);
            pageData.put(dataSourceName, firstData);
        } else {
            List dataList = new ArrayList<>();
            pageData.put(dataSourceName, dataList);
        }

        // The given page's pageData is replaced wholesale, not merged, and that page may be a
        // different form from this one; e.g. dataSourceName "ds" with a non-array first field
        // gives {ds: {placeholders}}.
        page.setPageData(pageData);
    }

}
