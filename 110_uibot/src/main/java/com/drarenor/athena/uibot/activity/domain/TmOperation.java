/*
 * Mutable bean describing one page operation. It covers identity and display (id, title, icon,
 * position, sequence), and what the operation acts on (operate, operateTarget, schema, fields,
 * targetDetailField). It also covers how it runs (script, API define, open-window define, editor,
 * backFills, confirm), plus visibility and toolbar flags, tabs, navigation targets and copy
 * configurations. Lombok generates all accessors, so a newly added field is exposed automatically.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ReturnFields;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 任务定义中的页面操作(按钮)
 */
@Data
public class TmOperation {
    private String id;
    private String title;
    private String type;
    private String mode;
    /**
     * Primitive int, so an unset sequence reads 0, while the boxed Boolean flags stay null.
     */
    private int sequence;
    private String targetDetailField;
    private String sequenceField;
    private String description;
    private String operate;
    private String operateTarget;
    private AttachDTO attach;
    private String operateScript;
    private String openWindowConditional;
    private String condition;
    private List<String> triggerList;
    /**
     * A TmCondition rather than a flag, unlike the Boolean display field below.
     */
    private TmCondition hidden;
    private String position;
    private String icon;
    private Boolean display;
    private List<String> cleanFields;
    private TmOperationOpenWindowDefine openWindowDefine;
    private String pageCode;
    private EditorDefineDTO editorDefine;
    private Map<String, Object> editor;
    private TmOperationAPIDefine apiDefine;
    private List<ReturnFields> backFills;
    private Map<String, Object> extendedFields;
    private ConfirmDTO confirm;
    private Boolean applyAlthoughFinished;
    private Boolean isCustomize;
    private String customType;
    private String schema;
    private Boolean disabledSelected;
    private List<Map<String, Object>> fields;
    private Boolean enableReload;
    private Boolean enableToolShow;
    private Boolean openFreedomAddRow;
    private List<String> navigateTarget;
    private List<TmTab> tabs;
    private Boolean switchData;
    private Boolean isMainButton;
    private Boolean isToolBar;
    private List<CopyOperationConfig> copyConfigs;
}
