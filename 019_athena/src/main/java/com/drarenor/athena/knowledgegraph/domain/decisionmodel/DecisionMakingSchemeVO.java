/*
 * Pairs a model code string with a list of DecisionMakingScheme. This is the same element type
 * that DecisionModel keeps in its decisionScheme and originDecisionScheme fields. Equality and
 * hashing cover both fields in order. Two instances match only when the codes are equal or both
 * null, and the lists hold equal schemes in the same order.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import java.util.List;

import lombok.Data;

@Data
public class DecisionMakingSchemeVO {
    /**
     * Compared with String.equals, so case and whitespace count, and null matches only null.
     */
    private String evlModelCode;
    /**
     * May be null or empty, and the two are treated as different values. The getter hands out this
     * same list, so callers share it with this object.
     */
    private List<DecisionMakingScheme> decisionScheme;

    public String getEvlModelCode() {
        return evlModelCode;
    }

    public List<DecisionMakingScheme> getDecisionScheme() {
        return decisionScheme;
    }

    public void setEvlModelCode(String evlModelCode) {
        this.evlModelCode = evlModelCode;
    }

    public void setDecisionScheme(List<DecisionMakingScheme> decisionScheme) {
        this.decisionScheme = decisionScheme;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DecisionMakingSchemeVO)) {
            return false;
        } else {
            DecisionMakingSchemeVO other = (DecisionMakingSchemeVO) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The code is checked first, so the list comparison only runs after the codes
                // match.
                Object this$evlModelCode = this.getEvlModelCode();
                Object other$evlModelCode = other.getEvlModelCode();
                if (this$evlModelCode == null) {
                    if (other$evlModelCode != null) {
                        return false;
                    }
                } else if (!this$evlModelCode.equals(other$evlModelCode)) {
                    return false;
                }

                // List.equals walks both lists in step and stops at the first unequal pair or at a
                // length difference.
                Object this$decisionScheme = this.getDecisionScheme();
                Object other$decisionScheme = other.getDecisionScheme();
                if (this$decisionScheme == null) {
                    if (other$decisionScheme != null) {
                        return false;
                    }
                } else if (!this$decisionScheme.equals(other$decisionScheme)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof DecisionMakingSchemeVO;
    }

    @Override
    public int hashCode() {
        // With evlModelCode "a" (hash 97) and decisionScheme null: 1 * 59 + 97 = 156, then 156 *
        // 59 + 43 = 9247. With the code null and an empty list: 102 * 59 + 1 = 6019.
        int PRIME = 59;
        int result = 1;
        Object $evlModelCode = this.getEvlModelCode();
        result = result * PRIME + ($evlModelCode == null ? 43 : $evlModelCode.hashCode());
        Object $decisionScheme = this.getDecisionScheme();
        result = result * PRIME + ($decisionScheme == null ? 43 : $decisionScheme.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every scheme in the list is printed through its own toString, so the output grows with
        // the length of the list.
        return "DecisionMakingSchemeVO(evlModelCode=" + this.getEvlModelCode() + ", decisionScheme=" + this.getDecisionScheme() + ")";
    }
}
