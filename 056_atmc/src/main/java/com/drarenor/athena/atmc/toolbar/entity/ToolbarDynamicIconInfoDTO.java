package com.drarenor.athena.atmc.toolbar.entity;

import lombok.Data;

/**
 * ToolbarDynamicIconInfoDTO
 */
@Data
public class ToolbarDynamicIconInfoDTO {

}
