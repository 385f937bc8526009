/*
 * Describes a grid column as a bean: display and editing flags, a formula, option maps, an editor
 * component, nested columns and headers, shown fields, a filter map, pinning, a row count, a
 * scope, batch support and a further group of components. Only columns is exposed as the child
 * list through getSubComponents, so code that walks components through ContainComponent reaches
 * nested columns but not headers, group or the editor. The options, filterable, sortable and
 * editable accessors override those of AbstractComponent, so calls made through an
 * AbstractComponent reference read and write the fields declared here. equals, hashCode and
 * toString cover all nineteen declared fields through the getters and never call the superclass
 * versions.
 */
package com.drarenor.athena.uibot.component.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

/**
 * grid列定义属性
 */
public class GridColumnDef extends AbstractComponent implements ContainComponent<AbstractComponent> {
    /**
     * The Boolean and Integer fields use wrapper types, so null means unset and stays distinct
     * from false or zero in equals and hashCode.
     */
    private Boolean fix;
    private String formula;
    /**
     * Each option is a free-form map; comparing two option lists compares the maps one by one, in
     * list order.
     */
    private List<Map<String, Object>> options;
    /**
     * A single editor component; it is not returned by getSubComponents, so traversal of children
     * does not reach it.
     */
    private AbstractComponent editor;
    private String direction;
    /**
     * Nested columns; this list, not headers or group, is what getSubComponents returns.
     */
    private List<AbstractComponent> columns;
    private List<AbstractComponent> headers;
    /**
     * Compared element by element through GridColumnShowField's own equals.
     */
    private List<GridColumnShowField> showFields;
    private Map<String, Object> filter;
    private Boolean filterable;
    private Boolean sortable;
    private Boolean editable;
    private String pinned;
    private Boolean showInput;
    private Integer rowCount;
    /**
     * Its accessors are getIsUserDefined and setIsUserDefined, so Jackson's default naming exposes
     * the property as isUserDefined.
     */
    private Boolean isUserDefined;
    private String scope;
    private Boolean supportBatch;
    /**
     * Another list of components, separate from columns and headers; it is compared, hashed and
     * printed, but not returned as children.
     */
    private List<AbstractComponent> group;

    @JsonIgnore
    @Override
    public List<AbstractComponent> getSubComponents() {
        return columns;
    }



    public Boolean getFix() {
        return this.fix;
    }

    public String getFormula() {
        return this.formula;
    }

    /**
     * Overrides the AbstractComponent accessor, so options are kept in this class's field and
     * reads through a base-class reference land here.
     */
    @Override
    public List<Map<String, Object>> getOptions() {
        return this.options;
    }

    public AbstractComponent getEditor() {
        return this.editor;
    }

    public String getDirection() {
        return this.direction;
    }

    public List<AbstractComponent> getColumns() {
        return this.columns;
    }

    public List<AbstractComponent> getHeaders() {
        return this.headers;
    }

    public List<GridColumnShowField> getShowFields() {
        return this.showFields;
    }

    public Map<String, Object> getFilter() {
        return this.filter;
    }

    @Override
    public Boolean getFilterable() {
        return this.filterable;
    }

    @Override
    public Boolean getSortable() {
        return this.sortable;
    }

    @Override
    public Boolean getEditable() {
        return this.editable;
    }

    public String getPinned() {
        return this.pinned;
    }

    public Boolean getShowInput() {
        return this.showInput;
    }

    public Integer getRowCount() {
        return this.rowCount;
    }

    public Boolean getIsUserDefined() {
        return this.isUserDefined;
    }

    public String getScope() {
        return this.scope;
    }

    public Boolean getSupportBatch() {
        return this.supportBatch;
    }

    public List<AbstractComponent> getGroup() {
        return this.group;
    }

    public void setFix(final Boolean fix) {
        this.fix = fix;
    }

    public void setFormula(final String formula) {
        this.formula = formula;
    }

    @Override
    public void setOptions(final List<Map<String, Object>> options) {
        this.options = options;
    }

    public void setEditor(final AbstractComponent editor) {
        this.editor = editor;
    }

    public void setDirection(final String direction) {
        this.direction = direction;
    }

    public void setColumns(final List<AbstractComponent> columns) {
        this.columns = columns;
    }

    public void setHeaders(final List<AbstractComponent> headers) {
        this.headers = headers;
    }

    public void setShowFields(final List<GridColumnShowField> showFields) {
        this.showFields = showFields;
    }

    public void setFilter(final Map<String, Object> filter) {
        this.filter = filter;
    }

    @Override
    public void setFilterable(final Boolean filterable) {
        this.filterable = filterable;
    }

    @Override
    public void setSortable(final Boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public void setEditable(final Boolean editable) {
        this.editable = editable;
    }

    public void setPinned(final String pinned) {
        this.pinned = pinned;
    }

    public void setShowInput(final Boolean showInput) {
        this.showInput = showInput;
    }

    public void setRowCount(final Integer rowCount) {
        this.rowCount = rowCount;
    }

    public void setIsUserDefined(final Boolean isUserDefined) {
        this.isUserDefined = isUserDefined;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public void setSupportBatch(final Boolean supportBatch) {
        this.supportBatch = supportBatch;
    }

    public void setGroup(final List<AbstractComponent> group) {
        this.group = group;
    }

    @Override
    public boolean equals(final Object o) {
        // Fast path: the same reference is always equal.
        if (o == this) return true;
        // instanceof also rejects null, before the cast below.
        if (!(o instanceof GridColumnDef)) return false;
        final GridColumnDef other = (GridColumnDef) o;
        // Lets the other side veto the match, which keeps equals symmetric when one side is a
        // subclass that narrows canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$fix = this.getFix();
        final Object other$fix = other.getFix();
        // Null-safe field test repeated for every field: two nulls match, a single null does not,
        // otherwise the field's own equals decides.
        if (this$fix == null ? other$fix != null : !this$fix.equals(other$fix)) return false;
        final Object this$formula = this.getFormula();
        final Object other$formula = other.getFormula();
        if (this$formula == null ? other$formula != null : !this$formula.equals(other$formula)) return false;
        final Object this$options = this.getOptions();
        final Object other$options = other.getOptions();
        if (this$options == null ? other$options != null : !this$options.equals(other$options)) return false;
        final Object this$editor = this.getEditor();
        final Object other$editor = other.getEditor();
        // The editor is compared through its own equals, so the outcome depends on the runtime
        // type of the editor component.
        if (this$editor == null ? other$editor != null : !this$editor.equals(other$editor)) return false;
        final Object this$direction = this.getDirection();
        final Object other$direction = other.getDirection();
        if (this$direction == null ? other$direction != null : !this$direction.equals(other$direction)) return false;
        final Object this$columns = this.getColumns();
        final Object other$columns = other.getColumns();
        // List fields compare size and then elements in order, so nested GridColumnDef columns are
        // compared through this same method, one level at a time.
        if (this$columns == null ? other$columns != null : !this$columns.equals(other$columns)) return false;
        final Object this$headers = this.getHeaders();
        final Object other$headers = other.getHeaders();
        if (this$headers == null ? other$headers != null : !this$headers.equals(other$headers)) return false;
        final Object this$showFields = this.getShowFields();
        final Object other$showFields = other.getShowFields();
        if (this$showFields == null ? other$showFields != null : !this$showFields.equals(other$showFields)) return false;
        final Object this$filter = this.getFilter();
        final Object other$filter = other.getFilter();
        if (this$filter == null ? other$filter != null : !this$filter.equals(other$filter)) return false;
        final Object this$filterable = this.getFilterable();
        final Object other$filterable = other.getFilterable();
        if (this$filterable == null ? other$filterable != null : !this$filterable.equals(other$filterable)) return false;
        final Object this$sortable = this.getSortable();
        final Object other$sortable = other.getSortable();
        if (this$sortable == null ? other$sortable != null : !this$sortable.equals(other$sortable)) return false;
        final Object this$editable = this.getEditable();
        final Object other$editable = other.getEditable();
        if (this$editable == null ? other$editable != null : !this$editable.equals(other$editable)) return false;
        final Object this$pinned = this.getPinned();
        final Object other$pinned = other.getPinned();
        if (this$pinned == null ? other$pinned != null : !this$pinned.equals(other$pinned)) return false;
        final Object this$showInput = this.getShowInput();
        final Object other$showInput = other.getShowInput();
        if (this$showInput == null ? other$showInput != null : !this$showInput.equals(other$showInput)) return false;
        final Object this$rowCount = this.getRowCount();
        final Object other$rowCount = other.getRowCount();
        if (this$rowCount == null ? other$rowCount != null : !this$rowCount.equals(other$rowCount)) return false;
        final Object this$isUserDefined = this.getIsUserDefined();
        final Object other$isUserDefined = other.getIsUserDefined();
        if (this$isUserDefined == null ? other$isUserDefined != null : !this$isUserDefined.equals(other$isUserDefined)) return false;
        final Object this$scope = this.getScope();
        final Object other$scope = other.getScope();
        if (this$scope == null ? other$scope != null : !this$scope.equals(other$scope)) return false;
        final Object this$supportBatch = this.getSupportBatch();
        final Object other$supportBatch = other.getSupportBatch();
        if (this$supportBatch == null ? other$supportBatch != null : !this$supportBatch.equals(other$supportBatch)) return false;
        final Object this$group = this.getGroup();
        final Object other$group = other.getGroup();
        if (this$group == null ? other$group != null : !this$group.equals(other$group)) return false;
        // Reached only after all nineteen fields matched.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Accepts any GridColumnDef, subclasses included; a subclass that must not equal a plain
        // GridColumnDef overrides this to narrow it.
        return other instanceof GridColumnDef;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // result starts at 1 and each field folds in as result*59 plus its hash, with 43 for null,
        // in the same field order as equals. Example: fix = TRUE gives 1*59+1231 = 1290; a null
        // formula then gives 1290*59+43 = 76153. Later steps let int overflow wrap, and equal
        // objects still get equal hashes because both methods walk the same values.
        int result = 1;
        final Object $fix = this.getFix();
        result = result * PRIME + ($fix == null ? 43 : $fix.hashCode());
        final Object $formula = this.getFormula();
        result = result * PRIME + ($formula == null ? 43 : $formula.hashCode());
        final Object $options = this.getOptions();
        result = result * PRIME + ($options == null ? 43 : $options.hashCode());
        final Object $editor = this.getEditor();
        result = result * PRIME + ($editor == null ? 43 : $editor.hashCode());
        final Object $direction = this.getDirection();
        result = result * PRIME + ($direction == null ? 43 : $direction.hashCode());
        final Object $columns = this.getColumns();
        // A list's hash mixes its elements' hashes, so hashing a column visits every nested column
        // beneath it.
        result = result * PRIME + ($columns == null ? 43 : $columns.hashCode());
        final Object $headers = this.getHeaders();
        result = result * PRIME + ($headers == null ? 43 : $headers.hashCode());
        final Object $showFields = this.getShowFields();
        result = result * PRIME + ($showFields == null ? 43 : $showFields.hashCode());
        final Object $filter = this.getFilter();
        result = result * PRIME + ($filter == null ? 43 : $filter.hashCode());
        final Object $filterable = this.getFilterable();
        // A non-null Boolean adds Boolean.hashCode, 1231 for true and 1237 for false, so false and
        // null (43) contribute different values.
        result = result * PRIME + ($filterable == null ? 43 : $filterable.hashCode());
        final Object $sortable = this.getSortable();
        result = result * PRIME + ($sortable == null ? 43 : $sortable.hashCode());
        final Object $editable = this.getEditable();
        result = result * PRIME + ($editable == null ? 43 : $editable.hashCode());
        final Object $pinned = this.getPinned();
        result = result * PRIME + ($pinned == null ? 43 : $pinned.hashCode());
        final Object $showInput = this.getShowInput();
        result = result * PRIME + ($showInput == null ? 43 : $showInput.hashCode());
        final Object $rowCount = this.getRowCount();
        result = result * PRIME + ($rowCount == null ? 43 : $rowCount.hashCode());
        final Object $isUserDefined = this.getIsUserDefined();
        result = result * PRIME + ($isUserDefined == null ? 43 : $isUserDefined.hashCode());
        final Object $scope = this.getScope();
        result = result * PRIME + ($scope == null ? 43 : $scope.hashCode());
        final Object $supportBatch = this.getSupportBatch();
        result = result * PRIME + ($supportBatch == null ? 43 : $supportBatch.hashCode());
        final Object $group = this.getGroup();
        result = result * PRIME + ($group == null ? 43 : $group.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field through the getters, including nested columns and the editor through
        // their own toString, so the output grows with the depth of the column tree.
        return "GridColumnDef(fix=" + this.getFix() + ", formula=" + this.getFormula() + ", options=" + this.getOptions() + ", editor=" + this.getEditor() + ", direction=" + this.getDirection() + ", columns=" + this.getColumns() + ", headers=" + this.getHeaders() + ", showFields=" + this.getShowFields() + ", filter=" + this.getFilter() + ", filterable=" + this.getFilterable() + ", sortable=" + this.getSortable() + ", editable=" + this.getEditable() + ", pinned=" + this.getPinned() + ", showInput=" + this.getShowInput() + ", rowCount=" + this.getRowCount() + ", isUserDefined=" + this.getIsUserDefined() + ", scope=" + this.getScope() + ", supportBatch=" + this.getSupportBatch() + ", group=" + this.getGroup() + ")";
    }
}
