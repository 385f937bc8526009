/*
 * Carries one project's ids, due date, owner, states, timestamps, raw data map and notify user;
 * Lombok supplies builder, constructors and accessors.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PtmProjectDTO {

    private Long id;

    private Long projectCardId;

    private LocalDateTime dueDate;

    private String personInCharge;

    /**
     * Boxed, so state and subState stay null when never set.
     */
    private Integer state;

    private Integer subState;

    private LocalDateTime createTime;

    private LocalDateTime closedTime;

    private Map data;

    private TmUserDTO notifyParty;
}
