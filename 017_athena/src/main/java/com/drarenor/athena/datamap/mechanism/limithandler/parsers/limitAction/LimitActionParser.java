/*
 * Declares a parser contract where accept tests an action type string and parse builds an untyped
 * result that may throw.
 */
package com.drarenor.athena.datamap.mechanism.limithandler.parsers.limitAction;

import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;

/**
 * Parses limit actions.
 */
public interface LimitActionParser {

    boolean accept(String actionType);

    Object parse(MechanismApiInfoDTO apiInfo) throws Exception;
}
