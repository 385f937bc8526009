/*
 * Holds one action's configuration as a mutable bean: each field is set through its own setter and
 * read back unchanged through its getter, and getSwitchData is the only getter that derives a
 * value. Values move in and out by reference, so a collection or map handed to a setter is the
 * same object a later getter returns. Lombok generates toString, equals and hashCode from every
 * field, reading through getters where they exist, so the null-to-true rule of getSwitchData also
 * applies there. No method depends on another having been called first.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.ReturnFields;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * Equality compares all fields, with nested objects, lists and maps compared by their own equals,
 * so two instances built from the same values are equal. Because setters change those fields, an
 * instance kept in a hash set or used as a map key must not be modified afterward, or it will be
 * looked up under a stale hash code.
 */
@ToString
@EqualsAndHashCode
public class OperationDTO {
    /**
     * 动作ID
     */
    private String id;
    /**
     * 按钮名称
     */
    private String title;
    /**
     * 按钮类型
     */
    private String type;
    /**
     * This is a primitive, so an instance whose sequence was never set reports 0 rather than null,
     * and an unset value cannot be told apart from an explicit 0.
     */
    private int sequence;
    /**
     * 目标Detail字段
     */
    private String targetDetailField;
    /**
     * 排序对象字段
     */
    private String sequenceField;
    /**
     * 按钮说明
     */
    private String description;
    /**
     * 动作KEY
     */
    private String operate;
    /**
     * 动作目标
     */
    private String operateTarget;
    /**
     * 按钮对应动作
     */
    private AttachDTO attach;
    private String operateScript;
    /**
     * 列出满足的条件
     **/
    private String openWindowConditional;
    /**按钮展示条件**/
    private Condition condition;
    /**按钮隐藏条件**/
    private Condition hidden;
    /**按钮位置**/
    private String position;
    private String icon;
    /** 展示与否 **/
    private Boolean display;
    /**清理字段**/
    private List<String> cleanFields;
    /**打开窗口的参数**/
    private OpenWindowDefineDTO openWindowDefine;
    /**submit提交动作**/
    private SubmitAction submitAction;

    private RelationTag relationTag;
    private RuleDTO rule;
    /**  页面主键*/
    private String pageCode;
    /**内容编辑器**/
    @Deprecated
    private EditorDefineDTO editorDefine;
    /**内容编辑器**/
    private Map<String,Object> editor;

    /**api调用定义**/
    private OperationAPIDefineDTO apiDefine;

    /**
     *过滤参数
     **/
    private ScriptFilterDTO scriptCondition;
    private List<ReturnFields> backFills;

    /**
     * This is a free-form key/value map; the class neither reads nor checks its entries, so any
     * keys are kept exactly as given.
     */
    private Map<String,Object> extendedFields;
    private ConfirmDTO confirm;
    private Boolean applyAlthoughFinished;
    // 是否客制化
    private Boolean isCustomize;
    // 是否客制化类型
    private String customType;
    private String schema;
    private Boolean disabledSelected;
    /**
     * Each element is an untyped map that is stored and returned as is, with no check on its keys
     * or values.
     */
    private List<Map<String,Object>> fields;
    /** jimu子表格，新增行为刷新主表信息 */
    private Boolean enableReload;
    /** jimu子表格，是否开启某个按钮的隐藏显示判断 */
    private Boolean enableToolShow;

    /** jimu子表格，是否开启子表格的操作项自由新增行 */
    private Boolean openFreedomAddRow;

    /**
     * 场景跳转目标
     */
    private List<String> navigateTarget;
    private List<TmTab> tabs;

    /**
     * This stays nullable so the setter can record an unset value; only the getter turns null into
     * true, so the field itself may still hold null.
     */
    private Boolean switchData;

    /** 是否是主要动作 */
    private Boolean isMainButton;

    /** 是否为工具按钮 */
    private Boolean isToolBar;

    /**
     * 复制配置信息
     */
    private List<CopyOperationConfig> copyConfigs;


    // an unset switchData counts as true
    public Boolean getSwitchData() {
        // For example, null gives TRUE and Boolean.FALSE gives false. The result is never null, so
        // callers may unbox it directly, unlike the other Boolean getters here.
        return switchData == null || switchData;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * This returns 0 when setSequence was never called.
     */
    public int getSequence() {
        return sequence;
    }

    public String getTargetDetailField() {
        return targetDetailField;
    }

    public String getSequenceField() {
        return sequenceField;
    }

    public String getDescription() {
        return description;
    }

    public String getOperate() {
        return operate;
    }

    public String getOperateTarget() {
        return operateTarget;
    }

    public AttachDTO getAttach() {
        return attach;
    }

    public String getOperateScript() {
        return operateScript;
    }

    public String getOpenWindowConditional() {
        return openWindowConditional;
    }

    public Condition getCondition() {
        return condition;
    }

    public Condition getHidden() {
        return hidden;
    }

    public String getPosition() {
        return position;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * This can be null when unset, and unboxing it into a boolean would then throw a
     * NullPointerException.
     */
    public Boolean getDisplay() {
        return display;
    }

    /**
     * This returns the stored list itself rather than a copy, so edits by the caller change this
     * object and what equals sees.
     */
    public List<String> getCleanFields() {
        return cleanFields;
    }

    public OpenWindowDefineDTO getOpenWindowDefine() {
        return openWindowDefine;
    }

    public SubmitAction getSubmitAction() {
        return submitAction;
    }

    public RelationTag getRelationTag() {
        return relationTag;
    }

    public RuleDTO getRule() {
        return rule;
    }

    public String getPageCode() {
        return pageCode;
    }

    /**
     * This is still stored and returned like any other field; the editor map is held separately,
     * and neither accessor reads or updates the other.
     */
    @Deprecated
    public EditorDefineDTO getEditorDefine() {
        return editorDefine;
    }

    public Map<String, Object> getEditor() {
        return editor;
    }

    public OperationAPIDefineDTO getApiDefine() {
        return apiDefine;
    }

    public ScriptFilterDTO getScriptCondition() {
        return scriptCondition;
    }

    /**
     * Like the other collection getters, this hands back the stored reference, which may be null
     * if the setter was never called.
     */
    public List<ReturnFields> getBackFills() {
        return backFills;
    }

    public Map<String, Object> getExtendedFields() {
        return extendedFields;
    }

    public ConfirmDTO getConfirm() {
        return confirm;
    }

    public Boolean getApplyAlthoughFinished() {
        return applyAlthoughFinished;
    }

    public Boolean getIsCustomize() {
        return isCustomize;
    }

    public String getCustomType() {
        return customType;
    }

    public String getSchema() {
        return schema;
    }

    public Boolean getDisabledSelected() {
        return disabledSelected;
    }

    public List<Map<String, Object>> getFields() {
        return fields;
    }

    public Boolean getEnableReload() {
        return enableReload;
    }

    public Boolean getEnableToolShow() {
        return enableToolShow;
    }

    public Boolean getOpenFreedomAddRow() {
        return openFreedomAddRow;
    }

    public List<String> getNavigateTarget() {
        return navigateTarget;
    }

    /**
     * This returns the stored list reference, or null if no tabs were set.
     */
    public List<TmTab> getTabs() {
        return tabs;
    }

    public Boolean getIsMainButton() {
        return isMainButton;
    }

    public Boolean getIsToolBar() {
        return isToolBar;
    }

    public List<CopyOperationConfig> getCopyConfigs() {
        return copyConfigs;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Any int is accepted, including negative values, with no range check.
     */
    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setTargetDetailField(final String targetDetailField) {
        this.targetDetailField = targetDetailField;
    }

    public void setSequenceField(final String sequenceField) {
        this.sequenceField = sequenceField;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setOperate(final String operate) {
        this.operate = operate;
    }

    public void setOperateTarget(final String operateTarget) {
        this.operateTarget = operateTarget;
    }

    public void setAttach(final AttachDTO attach) {
        this.attach = attach;
    }

    public void setOperateScript(final String operateScript) {
        this.operateScript = operateScript;
    }

    public void setOpenWindowConditional(final String openWindowConditional) {
        this.openWindowConditional = openWindowConditional;
    }

    public void setCondition(final Condition condition) {
        this.condition = condition;
    }

    public void setHidden(final Condition hidden) {
        this.hidden = hidden;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setDisplay(final Boolean display) {
        this.display = display;
    }

    /**
     * This keeps a reference to the given list; null is accepted and later returned as null.
     */
    public void setCleanFields(final List<String> cleanFields) {
        this.cleanFields = cleanFields;
    }

    public void setOpenWindowDefine(final OpenWindowDefineDTO openWindowDefine) {
        this.openWindowDefine = openWindowDefine;
    }

    public void setSubmitAction(final SubmitAction submitAction) {
        this.submitAction = submitAction;
    }

    public void setRelationTag(final RelationTag relationTag) {
        this.relationTag = relationTag;
    }

    public void setRule(final RuleDTO rule) {
        this.rule = rule;
    }

    public void setPageCode(final String pageCode) {
        this.pageCode = pageCode;
    }

    /**
     * Setting this leaves the editor map untouched, and setEditor likewise leaves this field
     * untouched.
     */
    @Deprecated
    public void setEditorDefine(final EditorDefineDTO editorDefine) {
        this.editorDefine = editorDefine;
    }

    public void setEditor(final Map<String, Object> editor) {
        this.editor = editor;
    }

    public void setApiDefine(final OperationAPIDefineDTO apiDefine) {
        this.apiDefine = apiDefine;
    }

    public void setScriptCondition(final ScriptFilterDTO scriptCondition) {
        this.scriptCondition = scriptCondition;
    }

    public void setBackFills(final List<ReturnFields> backFills) {
        this.backFills = backFills;
    }

    public void setExtendedFields(final Map<String, Object> extendedFields) {
        this.extendedFields = extendedFields;
    }

    public void setConfirm(final ConfirmDTO confirm) {
        this.confirm = confirm;
    }

    public void setApplyAlthoughFinished(final Boolean applyAlthoughFinished) {
        this.applyAlthoughFinished = applyAlthoughFinished;
    }

    public void setIsCustomize(final Boolean isCustomize) {
        this.isCustomize = isCustomize;
    }

    public void setCustomType(final String customType) {
        this.customType = customType;
    }

    public void setSchema(final String schema) {
        this.schema = schema;
    }

    public void setDisabledSelected(final Boolean disabledSelected) {
        this.disabledSelected = disabledSelected;
    }

    public void setFields(final List<Map<String, Object>> fields) {
        this.fields = fields;
    }

    public void setEnableReload(final Boolean enableReload) {
        this.enableReload = enableReload;
    }

    public void setEnableToolShow(final Boolean enableToolShow) {
        this.enableToolShow = enableToolShow;
    }

    public void setOpenFreedomAddRow(final Boolean openFreedomAddRow) {
        this.openFreedomAddRow = openFreedomAddRow;
    }

    public void setNavigateTarget(final List<String> navigateTarget) {
        this.navigateTarget = navigateTarget;
    }

    public void setTabs(final List<TmTab> tabs) {
        this.tabs = tabs;
    }

    /**
     * Passing null is allowed and stores null; getSwitchData then reports true, and because equals
     * reads through that getter, an instance holding null equals one holding TRUE if every other
     * field matches.
     */
    public void setSwitchData(final Boolean switchData) {
        this.switchData = switchData;
    }

    public void setIsMainButton(final Boolean isMainButton) {
        this.isMainButton = isMainButton;
    }

    public void setIsToolBar(final Boolean isToolBar) {
        this.isToolBar = isToolBar;
    }

    /**
     * This stores the list by reference like every other collection setter here, with no null or
     * duplicate check.
     */
    public void setCopyConfigs(final List<CopyOperationConfig> copyConfigs) {
        this.copyConfigs = copyConfigs;
    }
}
