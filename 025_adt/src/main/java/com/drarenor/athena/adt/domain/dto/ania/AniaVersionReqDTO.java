/*
 * Serializable request carrying one assistant id; Lombok @Data generates its accessors.
 */
package com.drarenor.athena.adt.domain.dto.ania;

import lombok.Data;

import java.io.Serializable;

@Data
public class AniaVersionReqDTO implements Serializable {
    private String assistantId;
}
