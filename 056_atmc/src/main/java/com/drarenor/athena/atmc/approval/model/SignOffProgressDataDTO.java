/*
 * Carries an array of process instance DTOs; Lombok supplies accessors, a builder and both
 * constructors.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SignOffProgressDataDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SignOffProgressDataDTO {
    private ProcessInstanceDTO[] processInstances;
}
