/*
 * Lombok data holder for a dimension query by level, type, name and parent code.
 */
package com.drarenor.athena.uibot.param.req;

import lombok.Data;

@Data
public class DimensionRequest {
    private Long level;
    private String type;
    private String name;
    private String parentCode;
}
