/*
 * Links an application code to a mechanism code as one plain Lombok data pair.
 */
package com.drarenor.athena.agiledataquery.domain.application;

import lombok.Data;

@Data
public class ApplicationMechanism {

    /**
     * 应用code
     */
    private String applicationCode;

    /**
     * 机制code
     */
    private String mechanismCode;

}
