/*
 * Carries an open-window definition as a mutable data object with no logic of its own; Lombok's
 * @Data generates its accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class OpenWindowDefineDTO {
    private String title;
    private String style;
    private PageDefine getDataAction;
    private List<PageDefine> getDataActions;
    private String category;

    private List<ReturnFields> returnFields;
    private PageDefine suggestAction;

    private PageDefine allAction;

    /**
     * These Boolean wrappers can hold null as well as true or false.
     */
    private Boolean selectedFirstRow;

    private Boolean multipleSelect;
    private List<String> mergeKey;
    private List<OpenWindowDefineButtonDTO> buttons;
    private List<SubmitAction> submitActions;
    /**
     * Since the type is the Boolean wrapper, Lombok names the getter getIsCustomize, not
     * isCustomize.
     */
    private Boolean isCustomize;
    private Boolean applyToArray;
    private Boolean supportBatch;
    private List<String> roleAttention;
    private Boolean useHasNext;
    private Boolean enableAdvancedSearch;
    private Boolean enableSearchByApi;
    private String parameterType;
    private String primaryField;
}
