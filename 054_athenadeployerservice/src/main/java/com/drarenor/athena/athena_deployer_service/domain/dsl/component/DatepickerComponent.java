/*
 * Lombok data holder adding one nullable inline flag to a component.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class DatepickerComponent extends CommonComponent {
    private Boolean inline;
}
