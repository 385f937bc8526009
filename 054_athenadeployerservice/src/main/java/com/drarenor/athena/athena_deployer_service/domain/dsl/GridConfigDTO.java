/*
 * Mutable data holder for a grid layout's title, sizing, direction, gutter style and nested grid
 * items.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class GridConfigDTO {

    private String title;

    private String boxHeight;

    private String direction;

    /**
     * Boxed Integer, so an unset gutter size stays null rather than zero.
     */
    private Integer gutterSize;

    private String gutterColor;

    private List<GridItems> grids;

}
