/*
 * Holds the settings of a form component as a bean: a list of child components that it also
 * exposes through getSubComponents, submit actions, layout values such as direction, grid and
 * maxCol, script filters and field descriptions. The setters store each value exactly as given,
 * with no checks or defaults, so any reference field can be null. Equality, hashing and toString
 * are built from the eight fields declared here, in the same order and through the getters, and
 * never call the superclass versions, so inherited state does not affect them.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.ScriptFilterDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * form组件
 */
public class FormComponent extends AbstractDslComponent implements ContainComponent<AbstractComponent> {
    /**
     * Child components of the form; getSubComponents returns this same list object, so a change
     * made through either path is seen through the other.
     */
    private List<AbstractComponent> group;
    /**
     * Jackson leaves this property out when reading and writing JSON, yet it is still compared in
     * equals, folded into hashCode and printed by toString below.
     */
    @JsonIgnore
    private boolean userGroup;
    private List<SubmitAction> actions;
    private String direction;
    private Integer grid;
    private List<ScriptFilterDTO> scriptFilters;
    private Integer maxCol;
    private List<AllFields> allFields;


    @JsonIgnore
    @Override
    public List<AbstractComponent> getSubComponents() {
        return group;
    }



    public List<AbstractComponent> getGroup() {
        return this.group;
    }

    public boolean isUserGroup() {
        return this.userGroup;
    }

    public List<SubmitAction> getActions() {
        return this.actions;
    }

    public String getDirection() {
        return this.direction;
    }

    public Integer getGrid() {
        return this.grid;
    }

    public List<ScriptFilterDTO> getScriptFilters() {
        return this.scriptFilters;
    }

    public Integer getMaxCol() {
        return this.maxCol;
    }

    public List<AllFields> getAllFields() {
        return this.allFields;
    }

    public void setGroup(final List<AbstractComponent> group) {
        this.group = group;
    }

    public void setUserGroup(final boolean userGroup) {
        this.userGroup = userGroup;
    }

    public void setActions(final List<SubmitAction> actions) {
        this.actions = actions;
    }

    public void setDirection(final String direction) {
        this.direction = direction;
    }

    public void setGrid(final Integer grid) {
        this.grid = grid;
    }

    public void setScriptFilters(final List<ScriptFilterDTO> scriptFilters) {
        this.scriptFilters = scriptFilters;
    }

    public void setMaxCol(final Integer maxCol) {
        this.maxCol = maxCol;
    }

    public void setAllFields(final List<AllFields> allFields) {
        this.allFields = allFields;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FormComponent)) return false;
        final FormComponent other = (FormComponent) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // is not judged equal to a plain FormComponent even though the instanceof test above
        // passed.
        if (!other.canEqual((Object) this)) return false;
        final Object this$group = this.getGroup();
        final Object other$group = other.getGroup();
        // Null-safe field test used for each reference field: two nulls match, a single null does
        // not, otherwise the field's own equals decides; the lists compare size and then elements
        // in order.
        if (this$group == null ? other$group != null : !this$group.equals(other$group)) return false;
        // userGroup is a primitive, so it is compared directly with no null case.
        if (this.isUserGroup() != other.isUserGroup()) return false;
        final Object this$actions = this.getActions();
        final Object other$actions = other.getActions();
        if (this$actions == null ? other$actions != null : !this$actions.equals(other$actions)) return false;
        final Object this$direction = this.getDirection();
        final Object other$direction = other.getDirection();
        if (this$direction == null ? other$direction != null : !this$direction.equals(other$direction)) return false;
        final Object this$grid = this.getGrid();
        final Object other$grid = other.getGrid();
        if (this$grid == null ? other$grid != null : !this$grid.equals(other$grid)) return false;
        final Object this$scriptFilters = this.getScriptFilters();
        final Object other$scriptFilters = other.getScriptFilters();
        if (this$scriptFilters == null ? other$scriptFilters != null : !this$scriptFilters.equals(other$scriptFilters)) return false;
        final Object this$maxCol = this.getMaxCol();
        final Object other$maxCol = other.getMaxCol();
        if (this$maxCol == null ? other$maxCol != null : !this$maxCol.equals(other$maxCol)) return false;
        final Object this$allFields = this.getAllFields();
        final Object other$allFields = other.getAllFields();
        if (this$allFields == null ? other$allFields != null : !this$allFields.equals(other$allFields)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Accepts any FormComponent, subclasses included; a subclass that must not equal a plain
        // FormComponent overrides this to narrow it.
        return other instanceof FormComponent;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starting at 1, each field folds in as result*59 plus its hash; a null field adds 43, and
        // userGroup adds 79 for true or 97 for false. Example: a null group and a false userGroup
        // give 1*59+43 = 102, then 102*59+97 = 6115; later steps let int overflow wrap. Objects
        // that are equal by equals get the same hash because both methods walk the same eight
        // values.
        int result = 1;
        final Object $group = this.getGroup();
        result = result * PRIME + ($group == null ? 43 : $group.hashCode());
        result = result * PRIME + (this.isUserGroup() ? 79 : 97);
        final Object $actions = this.getActions();
        result = result * PRIME + ($actions == null ? 43 : $actions.hashCode());
        final Object $direction = this.getDirection();
        result = result * PRIME + ($direction == null ? 43 : $direction.hashCode());
        final Object $grid = this.getGrid();
        result = result * PRIME + ($grid == null ? 43 : $grid.hashCode());
        final Object $scriptFilters = this.getScriptFilters();
        result = result * PRIME + ($scriptFilters == null ? 43 : $scriptFilters.hashCode());
        final Object $maxCol = this.getMaxCol();
        result = result * PRIME + ($maxCol == null ? 43 : $maxCol.hashCode());
        final Object $allFields = this.getAllFields();
        result = result * PRIME + ($allFields == null ? 43 : $allFields.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested lists print through their own toString, so a deep group of components makes this
        // string long.
        return "FormComponent(group=" + this.getGroup() + ", userGroup=" + this.isUserGroup() + ", actions=" + this.getActions() + ", direction=" + this.getDirection() + ", grid=" + this.getGrid() + ", scriptFilters=" + this.getScriptFilters() + ", maxCol=" + this.getMaxCol() + ", allFields=" + this.getAllFields() + ")";
    }
}
