/*
 * Serializable Lombok data holder describing a submit action: batching, schema, submit-all flag
 * and sub-schemas.
 */
package com.drarenor.athena.atmc.application.dto.response.action;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SubmitType implements Serializable {
    private Boolean isBatch;
    private String schema;
    private Boolean submitAll;
    private List<String> subSchemas;
}
