/*
 * Wraps report icon info; Lombok generates accessors plus a no-argument and an all-arguments
 * constructor.
 */
package com.drarenor.athena.atmc.toolbar.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ToolbarDynamicIconInfoDTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ToolbarDynamicIconInfoDTO {
    private ToolbarReportIconInfoDTO reportIconInfo;
}
