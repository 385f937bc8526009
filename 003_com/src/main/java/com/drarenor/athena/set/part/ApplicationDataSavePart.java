/*
 * Product, service and action id for saving application data.
 */
package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class ApplicationDataSavePart {

    private String productName;

    private String serviceName;

    private String actionId;
}
