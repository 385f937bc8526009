/*
 * Grid layout group holding rows of GridGroupDTO cells, plus nested groups of the same shape.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.component.gridster.GridGroupDTO;
import lombok.Data;

import java.util.List;

@Data
public class GridSterGroupDTO {

    private List<List<GridGroupDTO>> areaGroup;

    private List<GridSterGroupDTO> subAreaGroup;
}
