/*
 * Message for asa that carries only the PTM MQ operation, as a string.
 */
package com.drarenor.athena.atmc.http.restful.asa.model;

import lombok.Data;

/**
 * AsaBacklogDTO
 */
@Data
public class AsaBacklogDTO {
    private String ptmMqOperation;
}
