/*
 * Gateway contract that returns the user's apps.
 */
package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.UserAppDTO;

import java.util.List;

public interface CacService {
    List<UserAppDTO> qryUserApp();
}
