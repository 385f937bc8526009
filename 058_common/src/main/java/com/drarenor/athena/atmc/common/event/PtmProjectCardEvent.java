/*
 * Lombok-generated holder with accessors, equals, hashCode, a builder and both constructors. It
 * carries the acting user, the PTM operation, one project card, a list of projects and a list of
 * related-user strings.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectCardEvent {

    private AuthoredUser authoredUser;

    private PtmMqOperation operation;

    private PtmProjectCardDTO projectCard;

    private List<PtmProjectDTO> project;

    private List<String> relatedUsers;
}
