/*
 * Assistant origin kinds with boxed Integer codes 1 to 3. No description or reverse lookup is
 * provided.
 */
package com.drarenor.athena.ania.common.enums;

/**
 * Description: 助理类型
 */
public enum  AssistantType {

    HISTORY_ASSISTANT(1),

    PUBLISH_ASSISTANT(2),

    EMBEDDED_ASSISTANT(3);

    private Integer type;

    public Integer getType() {
        return type;
    }

    AssistantType(Integer type) {
        this.type = type;
    }

}
