/*
 * Names the action buttons by display label and classifies a clicked label as needing a
 * surrounding transaction, not needing one, or neither.
 */
package com.drarenor.athena.constant.modelDriven;

public enum ButtonEnum {

    SAVE("保存"),
    VALID("生效"),
    INVALID("失效"),
    DELETE("删除"),
    SEND_AUDIT("送审"),
    CANCEL_AUDIT("撤审"),
    ABOLISHED("作废");

    private String buttonName;

    ButtonEnum(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * 事务包裹的动作
     */
    public static boolean isTransactionNeed(String title) {
        // Matches on the display label, not the constant name: the 送审 label returns true, and a
        // null title or any other label returns false.
        if (SEND_AUDIT.getButtonName().equals(title) || CANCEL_AUDIT.getButtonName().equals(title) || ABOLISHED.getButtonName().equals(title)) {
            return true;
        }
        return false;
    }

    /**
     * 事务不需要包裹的动作
     */
    public static boolean isTransactionNotNeed(String title) {
        // SAVE and DELETE labels fall in neither group, so both methods return false for them.
        if (VALID.getButtonName().equals(title) || INVALID.getButtonName().equals(title)) {
            return true;
        }
        return false;
    }

    public String getButtonName() {
        return buttonName;
    }
}
