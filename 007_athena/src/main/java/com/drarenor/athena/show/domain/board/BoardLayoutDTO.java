/*
 * Pairs a board id with that board's grid-group layout list.
 */
package com.drarenor.athena.show.domain.board;

import com.drarenor.athena.show.component.gridster.GridGroupDTO;
import lombok.Data;

import java.util.List;

@Data
public class BoardLayoutDTO {
    private String boardId;
    List<GridGroupDTO> boardLayout;
}
