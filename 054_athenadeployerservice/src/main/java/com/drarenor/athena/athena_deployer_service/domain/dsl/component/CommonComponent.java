/*
 * Generic component adding a label and a free-form extendedInfo map; equals and hashCode use only
 * these two.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class CommonComponent extends AbstractComponent {

    private String label;

    private Map<String,Object> extendedInfo;
}
