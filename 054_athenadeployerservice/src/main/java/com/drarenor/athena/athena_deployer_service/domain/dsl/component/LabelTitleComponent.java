/*
 * A label title component that adds a primitive important flag, which defaults to false.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class LabelTitleComponent extends CommonComponent{

    private boolean important;

}
