/*
 * Static string keys for page codes, patterns, categories and action types, plus two maps built
 * when the class loads: EDIT_TYPE_MAP inline and PAGE_CODE_TO_IDENTITY in the static block. Some
 * constants share a value (PATTERN_BASIC_DATA and PATTERN_DATA_ENTRY are both DATA_ENTRY;
 * PATTERN_ADJUSTMENT and CATEGORY_ADJUSTMENT are both ADJUSTMENT), so an equals check cannot tell
 * which of them was meant.
 */
package com.drarenor.athena.uibot.constant;

import cn.hutool.core.map.MapUtil;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class ActivityConstants {

    public final static String PARENT_COMPONENT_TYPE_FORM = "FORM";
    public final static String PERFORMER = "performer";
    public final static String CHARGE = "charge";
    public final static String PERSON_IN_CHARGE = "personInCharge";
    public final static String PROJECT_CARD = "project-card";
    public final static String TASK_CARD = "task-card";
    public final static String PROJECT_DETAIL = "project-detail";
    public final static String TASK_DETAIL = "task-detail";
    public final static String HISTORY = "history";
    public final static String CONDITION_DETAIL = "condition-detail";
    public final static String BASIC_DATA = "basic-data";
    public final static String BROWSE_PAGE = "browse-page";
    public final static String EDIT_PAGE = "edit-page";
    public final static String PATTERN_BASIC_DATA = "DATA_ENTRY";
    public final static String CATEGORY_SINGLE_DOC = "SINGLE-DOCUMENT";
    /**
     * CATEGORY_SING_DOC holds SIGN-DOCUMENT, not a single-document value; the single-document
     * value is CATEGORY_SINGLE_DOC on the line above.
     */
    public final static String CATEGORY_SING_DOC = "SIGN-DOCUMENT";
    public final static String CATEGORY_RECYCLE = "RECYCLE";
    public final static String CATEGORY_DOUBLE_DOC = "DOUBLE-DOCUMENT";
    public final static String CATEGORY_TREEDATA_DOUBLE_DOC = "TREEDATA-DOUBLE-DOCUMENT";
    public final static String CATEGORY_TREEDATA_SINGLE_DOC = "TREEDATA-SINGLE-DOCUMENT";

    public final static String CATEGORY_TREEDATA_DOUBLE_DOCUMENT_FORM = "TREEDATA-DOUBLE-DOCUMENT-FORM";
    public final static String CATEGORY_TREEDATA_DOUBLE_DOCUMENT_MULTI = "TREEDATA-DOUBLE-DOCUMENT-MULTI";

    public final static String CATEGORY_DESIGNER_DOC = "DESIGNER-DOCUMENT";

    public final static String CATEGORY_DESIGNER_SIGN_DOCUMENT_DOC = "DESIGNER-SIGN-DOCUMENT";
    /**
     * These are literal strings, not references to the constants above, so changing a constant's
     * value leaves this list unchanged. It includes two values with no constant here,
     * DOUBLE-DOCUMENT-MULTI and DOUBLE-DOCUMENT-FORM, and none of the single-document categories.
     * Arrays.asList gives a fixed-size list: add or remove throws UnsupportedOperationException,
     * but set is allowed and would change the list for every caller.
     */
    public final static List<String> CATEGORYS = Arrays.asList("DOUBLE-DOCUMENT", "TREEDATA-DOUBLE-DOCUMENT",
            "DESIGNER-DOCUMENT", "DOUBLE-DOCUMENT-MULTI", "DOUBLE-DOCUMENT-FORM",
            "TREEDATA-DOUBLE-DOCUMENT-MULTI", "TREEDATA-DOUBLE-DOCUMENT-FORM");

    public final static String PATTERN_STATEMENT = "STATEMENT";
    public final static String PATTERN_BUSINESS = "BUSINESS";
    public final static String PATTERN_MECHANISM = "MECHANISM";
    public final static String PATTERN_ADJUSTMENT = "ADJUSTMENT";

    public final static String PATTERN_CUSTOM = "CUSTOM";

    public final static String PATTERN_DATA_ENTRY = "DATA_ENTRY";

    public final static String CATEGORY_REPLY = "REPLY";
    public final static String CATEGORY_CHECK = "CHECK";
    public final static String CATEGORY_APPROVAL = "APPROVAL";
    public final static String CATEGORY_ADJUSTMENT = "ADJUSTMENT";
    public final static String CATEGORY_SOLVE = "SOLVE";
    public final static String CATEGORY_MODIFY = "MODIFY";
    public final static String CATEGORY_REPORT = "REPORT";
    /**
     * Unlike the other categories this value is mixed case, StockChange, so a case-sensitive
     * comparison with STOCKCHANGE fails.
     */
    public final static String CATEGORY_STOCK_CHANGE = "StockChange";
    public final static String CATEGORY_PROCESS = "PROCESS";
    public final static String CATEGORY_MESSAGE = "MESSAGE";
    public final static String CATEGORY_TRACE = "TRACE";
    public final static String CATEGORY_SUGGESTION = "SUGGESTION";

    public static final String ACTIVITY_PURCHASE_APPROVAL = "purchaseApproval";

    public static final String ACTIVITY_SUPPLIER_MECHANISM_APPROVAL = "supplierMechanismApproval";

    public static final String ACTIVITY_SUPPLIER_MECHANISM_SUGGESTION = "supplierMechanismSuggestion";

    public static final String PATTERN_DIALOG = "DIALOG";
    public static final String CUSTOM_STATEMENT = "CUSTOM-STATEMENT";

    public static final String DIRECTION_COLUMN = "COLUMN";

    public static final String SHELVED_DATA_SOURCE_TYPE = "SHELVED_DATA";

    public static final String EDIT_TYPE = "edit_type";

    public static final String UIBOT_OVERDUE_TASK = "uibot_overdue_task";

    /**
     * One-entry map edit_type -> 1, with the value autoboxed to Integer 1.
     */
    public static final Map<String, Object> EDIT_TYPE_MAP = MapUtil.of(EDIT_TYPE, 1);

    /**
     * Expected size 2 matches the two puts in the static block, so the map holds them without
     * resizing.
     */
    public static final Map<String, String> PAGE_CODE_TO_IDENTITY = Maps.newHashMapWithExpectedSize(2);

    static {
        // Maps the task-detail page to performer and project-detail to charge; get on any other
        // page code, such as task-card, returns null, so callers need their own fallback.
        PAGE_CODE_TO_IDENTITY.put(TASK_DETAIL, PERFORMER);
        PAGE_CODE_TO_IDENTITY.put(PROJECT_DETAIL, CHARGE);
    }

    public static class TmActionType {
        public static final String ESP = "ESP";
        public static final String BPM = "BPM";
        public static final String COMBINE = "COMBINE";
    }

    public static class Category {
        public static final String START_PROJECT = "StartProject";
    }

    public static class ActionParamType {
        public static final String ACTIVE_PARENT_ROW = "ACTIVE_PARENT_ROW";
        public static final String ACTIVE_ROW_CONSTANT = "ACTIVE_ROW_CONSTANT";
    }

    /**
     * These values are lowercase and hyphenated, unlike the upper-case keys in the outer class,
     * and must match exactly in case-sensitive lookups.
     */
    public static class BasicDataActionType {
        public static final String BASIC_DATA_COMBINE_SAVE = "basic-data-combine-save";
        public static final String BASIC_DATA_UPDATE = "basic-data-update";
        public static final String BASIC_DATA_SAVE = "basic-data-save";
        public static final String BASIC_DATA_DELETE = "basic-data-delete";
    }

}
