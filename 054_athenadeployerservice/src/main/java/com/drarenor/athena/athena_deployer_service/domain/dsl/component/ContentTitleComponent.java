/*
 * Lombok data holder for a component that carries a list of operation entries.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.OperationDTO;

import java.util.List;

import lombok.Data;

@Data
public class ContentTitleComponent extends CommonComponent {
    private List<OperationDTO> operations;
}
