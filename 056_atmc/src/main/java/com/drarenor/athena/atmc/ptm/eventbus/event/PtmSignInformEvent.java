/*
 * Event carrying a sign-inform activity from PTM, with its operation and the acting user. It is
 * built through its Lombok builder or either constructor.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * PtmSignInformEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmSignInformEvent {
    private AuthoredUser authoredUser;
    private PtmSignInformMessageDTO.Activity activity;
    private PtmMqOperation operation;
}
