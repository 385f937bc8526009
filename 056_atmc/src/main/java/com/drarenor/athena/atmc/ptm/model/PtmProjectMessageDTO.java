/*
 * PTM queue message whose data wraps one project; the common message fields come from
 * PtmMqMessageDTO.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.Data;

/**
 * PtmProjectMessageDTO
 */
@Data
public class PtmProjectMessageDTO extends PtmMqMessageDTO {
    private MqData data;

    @Data
    public static class MqData {
        private PtmProjectDTO project;
    }
}
