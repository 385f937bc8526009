/*
 * Holds one condition as seven strings: type, left with leftValueType and leftValuePath, right
 * with rightValueType, and op. Every field is a plain String with no parsing or validation here.
 * Any text is accepted and compared exactly, including case. equals and hashCode combine all seven
 * fields in declaration order, and toString prints each one.
 */
package com.drarenor.athena.kg.monitorRule;

/**
 * Extends only Object and has just the implicit no-argument constructor, so all fields start null.
 */
public class Conditon {

    /**
     * Free text. Nothing in this class ties it to DynamicConditionTypeEnum or checks it against
     * any set of values.
     */
    private String type;
    // 动态参数名称
    private String left;
    // 动态参数类别
    private String leftValueType;
    // 动态参数jsonPath
    private String leftValuePath;
    // 动态参数值
    private String right;
    /**
     * Stored and compared independently of right; setting one never changes the other.
     */
    private String rightValueType;
    /**
     * A String, not a ConditionOperatorTypeEnum constant, so "EQUAL" and "equal" produce unequal
     * conditions.
     */
    private String op;

    public String getType() {
        return type;
    }

    public String getLeft() {
        return left;
    }

    public String getLeftValueType() {
        return leftValueType;
    }

    public String getLeftValuePath() {
        return leftValuePath;
    }

    public String getRight() {
        return right;
    }

    public String getRightValueType() {
        return rightValueType;
    }

    public String getOp() {
        return op;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setLeftValueType(String leftValueType) {
        this.leftValueType = leftValueType;
    }

    public void setLeftValuePath(String leftValuePath) {
        this.leftValuePath = leftValuePath;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setRightValueType(String rightValueType) {
        this.rightValueType = rightValueType;
    }

    public void setOp(String op) {
        this.op = op;
    }

    /**
     * Compares each field null-safely: two nulls match, but a null and a value do not. The check
     * stops at the first differing field.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Conditon)) return false;
        final Conditon other = (Conditon) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$left = this.getLeft();
        final Object other$left = other.getLeft();
        if (this$left == null ? other$left != null : !this$left.equals(other$left)) return false;
        final Object this$leftValueType = this.getLeftValueType();
        final Object other$leftValueType = other.getLeftValueType();
        if (this$leftValueType == null ? other$leftValueType != null : !this$leftValueType.equals(other$leftValueType))
            return false;
        final Object this$leftValuePath = this.getLeftValuePath();
        final Object other$leftValuePath = other.getLeftValuePath();
        if (this$leftValuePath == null ? other$leftValuePath != null : !this$leftValuePath.equals(other$leftValuePath))
            return false;
        final Object this$right = this.getRight();
        final Object other$right = other.getRight();
        if (this$right == null ? other$right != null : !this$right.equals(other$right)) return false;
        final Object this$rightValueType = this.getRightValueType();
        final Object other$rightValueType = other.getRightValueType();
        if (this$rightValueType == null ? other$rightValueType != null : !this$rightValueType.equals(other$rightValueType))
            return false;
        final Object this$op = this.getOp();
        final Object other$op = other.getOp();
        if (this$op == null ? other$op != null : !this$op.equals(other$op)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Conditon;
    }

    /**
     * Uses the same field order as equals, with 59 as the multiplier and 43 for null. An all-null
     * condition passes through 102, 6061 and 357642, and wraps on int overflow after the fifth
     * field.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $left = this.getLeft();
        result = result * PRIME + ($left == null ? 43 : $left.hashCode());
        final Object $leftValueType = this.getLeftValueType();
        result = result * PRIME + ($leftValueType == null ? 43 : $leftValueType.hashCode());
        final Object $leftValuePath = this.getLeftValuePath();
        result = result * PRIME + ($leftValuePath == null ? 43 : $leftValuePath.hashCode());
        final Object $right = this.getRight();
        result = result * PRIME + ($right == null ? 43 : $right.hashCode());
        final Object $rightValueType = this.getRightValueType();
        result = result * PRIME + ($rightValueType == null ? 43 : $rightValueType.hashCode());
        final Object $op = this.getOp();
        result = result * PRIME + ($op == null ? 43 : $op.hashCode());
        return result;
    }

    /**
     * Prints fields in declaration order with their raw values, so null fields appear as the text
     * null.
     */
    @Override
    public String toString() {
        return "Conditon(type=" + this.getType() + ", left=" + this.getLeft() + ", leftValueType=" + this.getLeftValueType() + ", leftValuePath=" + this.getLeftValuePath() + ", right=" + this.getRight() + ", rightValueType=" + this.getRightValueType() + ", op=" + this.getOp() + ")";
    }
}
