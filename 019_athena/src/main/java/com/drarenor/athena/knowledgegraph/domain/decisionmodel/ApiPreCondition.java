/*
 * Carries one precondition as a raw expression string, a second transformed string, a condition
 * type and an optional visualization tree. The tree holds and/or restriction lists. Equality,
 * hashing and the text form all cover the four fields in declaration order. The visualization is
 * compared through ApiVisualizationExpression's own equals, which in turn compares its lists
 * element by element.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import lombok.Data;

@Data
public class ApiPreCondition {
    /**
     * Stored separately from expression. This class neither derives one string from the other nor
     * checks that the two agree.
     */
    private String expressionTransformed;
    /**
     * A plain String. No set of allowed values is enforced here.
     */
    private String conditionType;
    private String expression;
    /**
     * Null when there is no visualization. equals treats two nulls as a match, but a null never
     * matches a present one.
     */
    private ApiVisualizationExpression visualization;

    public String getExpressionTransformed() {
        return expressionTransformed;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getExpression() {
        return expression;
    }

    public ApiVisualizationExpression getVisualization() {
        return visualization;
    }

    public void setExpressionTransformed(String expressionTransformed) {
        this.expressionTransformed = expressionTransformed;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setVisualization(ApiVisualizationExpression visualization) {
        this.visualization = visualization;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ApiPreCondition)) {
            return false;
        } else {
            ApiPreCondition other = (ApiPreCondition) o;
            // This is the same two-way canEqual guard used by the other value classes. A subclass
            // that refuses ApiPreCondition makes the comparison return false here.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // String fields are compared with String.equals, so case and whitespace
                // differences make two preconditions unequal.
                Object this$expressionTransformed = this.getExpressionTransformed();
                Object other$expressionTransformed = other.getExpressionTransformed();
                if (this$expressionTransformed == null) {
                    if (other$expressionTransformed != null) {
                        return false;
                    }
                } else if (!this$expressionTransformed.equals(other$expressionTransformed)) {
                    return false;
                }

                Object this$conditionType = this.getConditionType();
                Object other$conditionType = other.getConditionType();
                if (this$conditionType == null) {
                    if (other$conditionType != null) {
                        return false;
                    }
                } else if (!this$conditionType.equals(other$conditionType)) {
                    return false;
                }

                Object this$expression = this.getExpression();
                Object other$expression = other.getExpression();
                if (this$expression == null) {
                    if (other$expression != null) {
                        return false;
                    }
                } else if (!this$expression.equals(other$expression)) {
                    return false;
                }

                // This compares nested values: the result depends on the and/or lists inside the
                // two visualizations, not on object identity.
                Object this$visualization = this.getVisualization();
                Object other$visualization = other.getVisualization();
                if (this$visualization == null) {
                    if (other$visualization != null) {
                        return false;
                    }
                } else if (!this$visualization.equals(other$visualization)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof ApiPreCondition;
    }

    @Override
    public int hashCode() {
        // The value starts at 1 and takes four steps of (value * 59 + field hash), with null
        // counted as 43. Take expression "a" (hash 97) with the other fields null. The steps give
        // 102, then 6061, then 6061 * 59 + 97 = 357696, then 357696 * 59 + 43 = 21104107.
        int PRIME = 59;
        int result = 1;
        Object $expressionTransformed = this.getExpressionTransformed();
        result = result * PRIME + ($expressionTransformed == null ? 43 : $expressionTransformed.hashCode());
        Object $conditionType = this.getConditionType();
        result = result * PRIME + ($conditionType == null ? 43 : $conditionType.hashCode());
        Object $expression = this.getExpression();
        result = result * PRIME + ($expression == null ? 43 : $expression.hashCode());
        Object $visualization = this.getVisualization();
        result = result * PRIME + ($visualization == null ? 43 : $visualization.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The visualization prints through its own toString, so the output nests
        // "ApiVisualizationExpression(and=..., or=...)" inside this one.
        return "ApiPreCondition(expressionTransformed=" + this.getExpressionTransformed() + ", conditionType=" + this.getConditionType() + ", expression=" + this.getExpression() + ", visualization=" + this.getVisualization() + ")";
    }
}
