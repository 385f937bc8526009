/*
 * Declares one method that records a PortalCountDay condition and returns an Integer.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.entity.portal.PortalCountDay;

public interface PortalCountDayService {
    Integer addUserRecord(PortalCountDay portalCountDayCondition);
}
