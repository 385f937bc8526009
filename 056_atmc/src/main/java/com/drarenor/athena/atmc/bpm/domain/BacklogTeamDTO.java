/*
 * Holds a backlog together with a boolean flag named needCreateTeam; Lombok generates the
 * accessors.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import lombok.Data;

@Data
public class BacklogTeamDTO {

    private Backlog backlog;
    private boolean needCreateTeam;
}
