/*
 * Carries a service name and a type string, with Lombok-generated accessors.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

@Data
public class SubmitProcessor {

    private String serviceName;

    private String type;
}
