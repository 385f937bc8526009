package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import org.apache.commons.lang3.StringUtils;

/**
 * One check of the card permission chain; the card is open to the user as soon as one check passes.
 */
public abstract class CardAuthIntercept {

    public abstract boolean handler(CardAuthDTO cardAuthDTO);

    /**
     * True only when the DTO and its user are present, and both the user id and the person in
     * charge are non-blank.
     */
    protected boolean judgeParams(CardAuthDTO cardAuthDTO) {
        return cardAuthDTO != null && cardAuthDTO.getAuthoredUser() != null
                && StringUtils.isNotBlank(cardAuthDTO.getAuthoredUser().getUserId())
                && StringUtils.isNotBlank(cardAuthDTO.getPersonInCharge());
    }
}
