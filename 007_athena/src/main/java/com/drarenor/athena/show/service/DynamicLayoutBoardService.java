/*
 * Contract for dynamic board layouts on behalf of an AuthoredUser. It computes grid groups for a
 * board, generates a layout map from parameters and a global id, saves a layout with a Boolean
 * result, and loads a stored layout by board id.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.show.component.gridster.GridGroupDTO;
import com.drarenor.athena.show.domain.board.BoardLayoutDTO;
import com.drarenor.athena.show.domain.board.BoardLayoutMongoData;
import com.drarenor.athena.show.domain.board.BoardLayoutParamsDTO;
import com.drarenor.athena.show.domain.dynamicLayout.BordDynamicDTO;

import java.util.List;
import java.util.Map;

public interface DynamicLayoutBoardService {

    List<GridGroupDTO> calcDynamicLayoutBoard(AuthoredUser user, BordDynamicDTO boardLayout, String boardId);

    Map<String, Object> generateBoardLayout(AuthoredUser user, BoardLayoutParamsDTO boardLayoutParams, String globalId);


    Boolean saveDynamicLayoutBoard(AuthoredUser user, BoardLayoutDTO boardLayout);

    BoardLayoutMongoData getDynamicLayoutBoard(AuthoredUser user, String boardId);
}
