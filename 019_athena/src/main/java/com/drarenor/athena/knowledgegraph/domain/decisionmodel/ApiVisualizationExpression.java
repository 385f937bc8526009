/*
 * Holds two lists of ApiRestrict, one under "and" and one under "or", with value equality and
 * hashing over both lists. The class does not combine or evaluate the lists; it only stores,
 * compares and prints them.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import java.util.List;

import lombok.Data;

@Data
public class ApiVisualizationExpression {
    /**
     * A null list and an empty list are different values. equals matches null only with null, and
     * hashCode counts null as 43 while an empty List hashes to 1.
     */
    private List<ApiRestrict> and;
    private List<ApiRestrict> or;

    public List<ApiRestrict> getAnd() {
        return and;
    }

    public List<ApiRestrict> getOr() {
        return or;
    }

    public void setAnd(List<ApiRestrict> and) {
        this.and = and;
    }

    public void setOr(List<ApiRestrict> or) {
        this.or = or;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ApiVisualizationExpression)) {
            return false;
        } else {
            ApiVisualizationExpression other = (ApiVisualizationExpression) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // List.equals is order-sensitive and compares elements with ApiRestrict's equals.
                // The same restrictions in a different order therefore do not match.
                Object this$and = this.getAnd();
                Object other$and = other.getAnd();
                if (this$and == null) {
                    if (other$and != null) {
                        return false;
                    }
                } else if (!this$and.equals(other$and)) {
                    return false;
                }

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
        return other instanceof ApiVisualizationExpression;
    }

    @Override
    public int hashCode() {
        // If both lists are null the value goes 1, 102, 6061. If both are empty it goes 1 * 59 + 1
        // = 60, then 60 * 59 + 1 = 3541.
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
        return "ApiVisualizationExpression(and=" + this.getAnd() + ", or=" + this.getOr() + ")";
    }
}
