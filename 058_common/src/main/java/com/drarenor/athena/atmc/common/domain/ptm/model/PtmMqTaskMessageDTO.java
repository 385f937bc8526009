/*
 * Holder type whose only member is an empty nested Task class.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

/**
 * PtmMqTaskMessageDTO
 */
@Data
public class PtmMqTaskMessageDTO {

    @Data
    public static class Task {
    }
}
