/*
 * Task node: id, name, type, input parameters, and a boxed timeout in seconds that stays null when
 * unset.
 */
package com.drarenor.athena.set.serviceComposer;

import lombok.Data;

@Data
public class ServiceComposerTask {

    private Integer taskTimeoutSeconds;

    private String type;

    private InputParameters inputParameters;

    private String id;

    private String name;
}
