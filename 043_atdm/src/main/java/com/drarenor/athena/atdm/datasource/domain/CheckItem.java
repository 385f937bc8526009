/*
 * Data holder pairing a type with a service name.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

@Data
public class CheckItem {

    private String type;

    private String serviceName;
}
