/*
 * Lombok @Data bean holding an open-window definition: title and style, page definitions used to
 * fetch, suggest or list data, returned fields, buttons, submit actions, layout and flags, with
 * generated getters and setters.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ReturnFields;

import java.util.List;

import lombok.Data;

@Data
public class OpenWindowDefineDTO {
    private String title;
    private String style;
    /**
     * The single and list forms of the data-fetching page definition are separate fields, and
     * nothing in this class keeps them in step.
     */
    private PageDefine getDataAction;
    private List<PageDefine> getDataActions;
    private String category;
    private List<ReturnFields> returnFields;
    private PageDefine suggestAction;
    private PageDefine allAction;
    /**
     * The flags are Boolean wrappers, so an unset flag reads as null rather than false.
     */
    private Boolean selectedFirstRow;
    private Boolean multipleSelect;
    private List<String> mergeKey;
    private List<OpenWindowDefineButtonDTO> buttons;
    private List<SubmitAction> submitActions;
    private Boolean isCustomize;
    private Boolean applyToArray;
    private Boolean supportBatch;
    private List<String> roleAttention;
    private Boolean useHasNext;
    private Boolean enableAdvancedSearch;
    private Boolean enableSearchByApi;

    private String parameterType; // 参数列表类型
    private String primaryField; // 被加载的字段

    /**
     * Layout entries are untyped.
     */
    private List<Object> layout;
}
