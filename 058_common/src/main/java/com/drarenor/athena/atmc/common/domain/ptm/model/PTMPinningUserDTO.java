/*
 * Lombok generates accessors, equality, toString, both constructors and a builder for a holder of
 * performer type and value pairs.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class PTMPinningUserDTO {

    private List<Identities> identities;

    @Data
    public static class Identities{
        private String performerType;
        private String performerValue;
    }
}
