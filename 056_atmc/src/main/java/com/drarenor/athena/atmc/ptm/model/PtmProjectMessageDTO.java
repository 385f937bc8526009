package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * PtmProjectMessageDTO
 */
@Data
public class PtmProjectMessageDTO {
    private String data;
    private String operation;
}
