/*
 * Request body holding a list of backlog ids; Lombok generates accessors.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import lombok.Data;

import java.util.List;

/**
 * BacklogListByIdsDTO
 */
@Data
public class BacklogListByIdsDTO {
    private List<String> backlogIds;
}
