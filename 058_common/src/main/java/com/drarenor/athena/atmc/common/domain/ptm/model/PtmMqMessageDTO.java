package com.drarenor.athena.atmc.common.domain.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * PtmMqMessageDTO
 */
@Data
public class PtmMqMessageDTO {
    private String user;
    private String messageId;
    private String type;
}
