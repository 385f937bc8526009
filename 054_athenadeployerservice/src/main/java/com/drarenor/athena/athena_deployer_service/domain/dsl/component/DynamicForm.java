/*
 * Holds a form page: title text, an ordered list of layout components, style and rule collections,
 * the page's data, submit actions, completion state, paging and tree settings, and named query
 * data sources, with Lombok generating accessors, equals, hashCode and toString. bindEmptyPageData
 * turns a field list into a map of empty placeholder values chosen by each field's data type.
 * initPageData uses it to seed another form's pageData under one data source name, either as a
 * single placeholder record or as an empty list.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.AllFields;
import com.drarenor.athena.athena_deployer_service.domain.dsl.MetadataField;
import com.drarenor.athena.athena_deployer_service.domain.dsl.PageInfo;
import com.drarenor.athena.athena_deployer_service.domain.dsl.SubmitAction;
import com.drarenor.athena.athena_deployer_service.domain.dsl.TmQueryAction;
import com.drarenor.athena.athena_deployer_service.domain.dsl.TreeConfigDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.util.CollectionUtils;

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
    private String icon;
    private List<AbstractComponent> layout;
    /**
     * Both start as empty collections, so a newly built form holds empty style and rules rather
     * than null, though the setters can still replace them.
     */
    private Map<String, Object> style = new HashMap<>();
    private List<Map<String, Object>> rules = new ArrayList<>();
    private Map<String, Object> pageData;

    @JsonIgnore
    private Map<String, Map<String, Integer>> pageDataIndex;

    private Map<String, List<String>> pageDataKeys;
    private List<SubmitAction> actions;
    private Boolean finished;
    private String finishedTitle;
    private Integer pageCountSize;

    private PageInfo pageInfo;

    Map<String, TmQueryAction> dataSources;

    private TreeConfigDTO treeConfigDTO;

    /**
     * Builds an empty value per field name: an empty array for "array", an empty map for "object", otherwise "".
     */
    @JsonIgnore
    public Map bindEmptyPageData(List<AllFields> allFields) {
        // Null or empty input returns a new empty mutable map rather than null.
        if(CollectionUtils.isEmpty(allFields)) {
            return new HashMap<>();
        }
        // The set holds each name once, so duplicate field names yield one entry; when names
        // repeat, findAny below may take the data type from any of them.
        Set<String> keys = allFields.stream().map(AllFields::getName).collect(Collectors.toSet());
        if (keys.isEmpty()) {
            return new HashMap<>();
        }
        Map pageDataMap = new HashMap<>();
        for (String key : keys) {
            // Rescans the whole list for every key; the Optional is empty when the matched field's
            // data type is null, and that key is then left out of the result.
            Optional<String> dataType = allFields.stream().filter(field ->
                    key.equals(field.getName())
            ).findAny().map(AllFields::getDataType);
            if (dataType.isPresent()) {
                String type = dataType.get();
                // Example: fields a:array, b:object, c:date give {a: empty Object[], b: empty
                // HashMap, c: ""}; any type other than array or object maps to the empty string.
                if ("array".equals(type)) {
                    pageDataMap.put(key, new Object[]{});
                    continue;
                }
                if ("object".equals(type)) {
                    pageDataMap.put(key, new HashMap<>());
                    continue;
                }
                pageDataMap.put(key, "");
            }
        }
        return pageDataMap;
    }

    /**
     * Writes to the page argument, not this form. Only the first show field decides: if it is not
     * an array, the data source gets one placeholder record; otherwise, or when showFields is
     * empty, it gets an empty list. Example: showFields [x, not array] and allFields [name:string]
     * give {ds: {name: ""}}.
     */
    @JsonIgnore
    public void initPageData(String dataSourceName, List<MetadataField> showFields, DynamicForm page, List<AllFields> allFields){
        Map pageData = new HashMap<>();
        if(showFields.size() > 0 && !showFields.get(0).isArray()){
            pageData.put(dataSourceName, bindEmptyPageData(allFields));
        }else {
            List dataList = new ArrayList<>();
            pageData.put(dataSourceName, dataList);
        }
        // Any earlier pageData on page is replaced, not merged.
        page.setPageData(pageData);
    }

}
