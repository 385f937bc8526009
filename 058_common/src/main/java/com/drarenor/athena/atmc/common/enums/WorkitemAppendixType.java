package com.drarenor.athena.atmc.common.enums;

import lombok.Data;

/**
 * WorkitemAppendixType
 */
@Data
public class WorkitemAppendixType {
    private String value;
}
