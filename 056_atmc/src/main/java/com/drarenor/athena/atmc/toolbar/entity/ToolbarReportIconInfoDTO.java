package com.drarenor.athena.atmc.toolbar.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * ToolbarReportIconInfoDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ToolbarReportIconInfoDTO {
    private List<Object> reportList;
    private int reportSize;
}
