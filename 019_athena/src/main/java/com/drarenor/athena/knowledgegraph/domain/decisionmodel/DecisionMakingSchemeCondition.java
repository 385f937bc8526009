/*
 * Stores "and" and "or" lists of DecisionMakingConditionItem, with equality, hashing and a text
 * form over the two lists in that order. It has the same layout as ApiVisualizationExpression but
 * a different element type. Because of the instanceof check in equals, an instance of one class is
 * never equal to an instance of the other.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import java.util.List;

import lombok.Data;

@Data
public class DecisionMakingSchemeCondition {
    /**
     * Either list may be null. The getters return the stored reference, so changes a caller makes
     * to a returned list show up in this object's equals and hashCode.
     */
    private List<DecisionMakingConditionItem> and;
    private List<DecisionMakingConditionItem> or;

    public List<DecisionMakingConditionItem> getAnd() {
        return and;
    }

    public List<DecisionMakingConditionItem> getOr() {
        return or;
    }

    public void setAnd(List<DecisionMakingConditionItem> and) {
        this.and = and;
    }

    public void setOr(List<DecisionMakingConditionItem> or) {
        this.or = or;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DecisionMakingSchemeCondition)) {
            return false;
        } else {
            DecisionMakingSchemeCondition other = (DecisionMakingSchemeCondition) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Element order counts here. Each item is matched by DecisionMakingConditionItem's
                // own equals at the same position.
                Object this$and = this.getAnd();
                Object other$and = other.getAnd();
                if (this$and == null) {
                    if (other$and != null) {
                        return false;
                    }
                } else if (!this$and.equals(other$and)) {
                    return false;
                }

                // The "or" list is compared only after "and" has matched.
                Object this$or = this.getOr();
                Object other$or = other.getOr();
                if (this$or == null) {
                    if (other$or != null) {
                        return false;
                    }
                } else if (!this$or.equals(other$or)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof DecisionMakingSchemeCondition;
    }

    @Override
    public int hashCode() {
        // Example: "and" is null and "or" holds one item whose hash is h. The List hash is 31 + h,
        // so the result is 102 * 59 + 31 + h = 6049 + h.
        int PRIME = 59;
        int result = 1;
        Object $and = this.getAnd();
        result = result * PRIME + ($and == null ? 43 : $and.hashCode());
        Object $or = this.getOr();
        result = result * PRIME + ($or == null ? 43 : $or.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DecisionMakingSchemeCondition(and=" + this.getAnd() + ", or=" + this.getOr() + ")";
    }
}
