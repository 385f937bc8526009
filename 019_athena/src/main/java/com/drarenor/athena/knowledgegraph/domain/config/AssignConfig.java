/*
 * Holds four nullable assignment settings and compares them by value. Two instances are equal only
 * when each pair of fields is both null or equal. hashCode folds the same four fields in the same
 * order, so equal instances always hash alike. The accessors and the equality methods are written
 * out, so Lombok's @Data finds them already present and leaves them as they are.
 */
package com.drarenor.athena.knowledgegraph.domain.config;

import com.drarenor.athena.knowledgegraph.domain.UserDefinition;
import lombok.Data;

@Data
public class AssignConfig {
    /**
     * Boxed Boolean, so it has three states: null, true and false. Code that unboxes it to a
     * primitive must handle null first.
     */
    private Boolean assignAble;
    private UserDefinition assignTo;
    /**
     * Typed as Object, so any value can be stored here. equals and hashCode dispatch to whatever
     * runtime type the stored value has.
     */
    private Object action;
    private Boolean closeIfExists;

    public Boolean getAssignAble() {
        return assignAble;
    }

    public UserDefinition getAssignTo() {
        return assignTo;
    }

    public Object getAction() {
        return action;
    }

    public Boolean getCloseIfExists() {
        return closeIfExists;
    }

    public void setAssignAble(Boolean assignAble) {
        this.assignAble = assignAble;
    }

    public void setAssignTo(UserDefinition assignTo) {
        this.assignTo = assignTo;
    }

    public void setAction(Object action) {
        this.action = action;
    }

    public void setCloseIfExists(Boolean closeIfExists) {
        this.closeIfExists = closeIfExists;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof AssignConfig)) {
            return false;
        } else {
            AssignConfig other = (AssignConfig) o;
            // The argument, not this object, is asked whether it accepts the comparison. A
            // subclass that narrows canEqual therefore makes equality fail in both directions, and
            // equals stays symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Fields are checked in declaration order. The first mismatch returns false at
                // once, so the later getters are not called.
                Object this$assignAble = this.getAssignAble();
                Object other$assignAble = other.getAssignAble();
                if (this$assignAble == null) {
                    if (other$assignAble != null) {
                        return false;
                    }
                } else if (!this$assignAble.equals(other$assignAble)) {
                    return false;
                }

                Object this$assignTo = this.getAssignTo();
                Object other$assignTo = other.getAssignTo();
                if (this$assignTo == null) {
                    if (other$assignTo != null) {
                        return false;
                    }
                } else if (!this$assignTo.equals(other$assignTo)) {
                    return false;
                }

                Object this$action = this.getAction();
                Object other$action = other.getAction();
                if (this$action == null) {
                    if (other$action != null) {
                        return false;
                    }
                } else if (!this$action.equals(other$action)) {
                    return false;
                }

                Object this$closeIfExists = this.getCloseIfExists();
                Object other$closeIfExists = other.getCloseIfExists();
                if (this$closeIfExists == null) {
                    if (other$closeIfExists != null) {
                        return false;
                    }
                } else if (!this$closeIfExists.equals(other$closeIfExists)) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * A subclass that adds fields to compare can override this to accept only its own type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AssignConfig;
    }

    @Override
    public int hashCode() {
        // Each field multiplies the running value by 59 and adds its own hash, with 43 standing in
        // for null. With all four fields null the value goes 1, 102, 6061, 357642, 21100921. With
        // assignAble true (Boolean hash 1231) and the rest null it goes 1290, 76153, 4493070,
        // 265091173.
        int PRIME = 59;
        int result = 1;
        Object $assignAble = this.getAssignAble();
        result = result * PRIME + ($assignAble == null ? 43 : $assignAble.hashCode());
        Object $assignTo = this.getAssignTo();
        result = result * PRIME + ($assignTo == null ? 43 : $assignTo.hashCode());
        Object $action = this.getAction();
        result = result * PRIME + ($action == null ? 43 : $action.hashCode());
        Object $closeIfExists = this.getCloseIfExists();
        result = result * PRIME + ($closeIfExists == null ? 43 : $closeIfExists.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString, and nulls print as "null". A fresh
        // instance gives "AssignConfig(assignAble=null, assignTo=null, action=null,
        // closeIfExists=null)".
        return "AssignConfig(assignAble=" + this.getAssignAble() + ", assignTo=" + this.getAssignTo() + ", action=" + this.getAction() + ", closeIfExists=" + this.getCloseIfExists() + ")";
    }
}
