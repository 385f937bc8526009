package com.drarenor.athena.atmc.common.enums;

import lombok.Data;

/**
 * ImTeamType
 */
@Data
public class ImTeamType {
    private String value;
}
