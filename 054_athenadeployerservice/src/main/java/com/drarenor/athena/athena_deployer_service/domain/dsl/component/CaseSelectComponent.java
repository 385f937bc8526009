/*
 * Select component with an extra free-form map; equality compares only extendedInfo, ignoring
 * SelectComponent's fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class CaseSelectComponent extends SelectComponent{

    private Map<String,Object> extendedInfo;
}
