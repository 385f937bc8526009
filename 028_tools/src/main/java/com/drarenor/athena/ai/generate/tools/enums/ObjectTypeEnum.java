package com.drarenor.athena.ai.generate.tools.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kinds of objects a generation run can extract; only enabled kinds run.
 */
@Getter
@AllArgsConstructor
public enum ObjectTypeEnum {
    MODULE(true),
    API(true),
    BUSINESS(true),
    JOB(true),
    PICK_LIST(true),
    ENTITY(true),
    QUERY_ENTITY(true);

    /**
     * Every kind is enabled; setting one false leaves that kind out of runs.
     */
    private final Boolean enable;
}
