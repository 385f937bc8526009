/*
 * Declares two lookups that return an AppLinkDTO: one by a Long id, one from a
 * LabelSystemCountDataDTO.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCountDataDTO;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;

public interface LabelSystemClickService {

    AppLinkDTO queryCustomJumpLink(Long id);

    AppLinkDTO queryCountLink(LabelSystemCountDataDTO labelSystemCountDataDTO);
}
