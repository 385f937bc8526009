/*
 * Holds a report list and a count; Lombok adds a builder, accessors and both constructors.
 */
package com.drarenor.athena.atmc.toolbar.entity;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;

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
    private List<TmReportDTO> reportList;
    /**
     * This is set on its own, and nothing here keeps it equal to reportList's size.
     */
    private int reportSize;
}
