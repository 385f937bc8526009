package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * PtmSignInformMessageDTO
 */
@Data
public class PtmSignInformMessageDTO {
    private String data;
    private String operation;

    @Data
    public static class Activity {
    }
}
