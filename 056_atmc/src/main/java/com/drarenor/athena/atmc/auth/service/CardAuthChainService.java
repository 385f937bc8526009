/*
 * Runs a card permission check for one context and returns the Boolean outcome.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;

/**
 * CardAuthChainService
 */
public interface CardAuthChainService {
    Boolean execute(CardAuthDTO context);
}
