package com.drarenor.athena.ania.common;

/**
 * Dialogue mode of a fusion assistant: one long conversation or one conversation per topic.
 */
public enum DialogueModeEnum {

    /**
     * getModel returns the stored value, "long" or "topic", not the constant name.
     */
    longDialogueMode("long"),

    topicBasedDialogueMode("topic");

    private final String model;

    DialogueModeEnum(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
