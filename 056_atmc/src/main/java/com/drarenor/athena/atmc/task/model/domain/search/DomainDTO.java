/*
 * Identifies one domain by id, code and type; Lombok adds a builder and both constructors.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DomainDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DomainDTO {
    private Long domainId;
    private String domainCode;
    private String domainType;
}
