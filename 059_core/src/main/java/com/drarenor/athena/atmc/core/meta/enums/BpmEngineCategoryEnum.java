package com.drarenor.athena.atmc.core.meta.enums;

import lombok.Data;

/**
 * BpmEngineCategoryEnum
 */
@Data
public class BpmEngineCategoryEnum {
    private String value;
}
