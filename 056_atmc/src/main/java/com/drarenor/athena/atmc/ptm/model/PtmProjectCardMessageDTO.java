/*
 * PTM queue message about a project card, holding the card data, the user it concerns, and the
 * operation and message type.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmUserDTO;
import lombok.Data;

/**
 * PtmProjectCardMessageDTO
 */
@Data
public class PtmProjectCardMessageDTO {
    private PtmUserDTO user;
    private PtmProjectCardDataDTO data;
    private PtmMqOperation operation;
    private PtmMqType type;

}
