/*
 * Contract that takes a map and a string value and returns nothing, so any result must come back
 * through the map.
 */
package com.drarenor.athena.atmc.application.service.query.commontype;

import java.util.Map;

/**
 * CardPresentConfigQryService
 */
public interface CardPresentConfigQryService {
    void setCardPresentConfigs(Map<String,Object> slowestActivityMap, String value);
}
