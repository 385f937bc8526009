/*
 * Holds batch and submit-all flags plus a schema name; Lombok adds a builder, both constructors
 * and accessors.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SubmitType {

    private Boolean isBatch;

    private String schema;

    private Boolean submitAll;
}
