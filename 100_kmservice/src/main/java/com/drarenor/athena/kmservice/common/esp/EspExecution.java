/*
 * Lombok data holder for an execution's code and description.
 */
package com.drarenor.athena.kmservice.common.esp;

import lombok.Data;

@Data
public class EspExecution {

    private String code;

    private String description;
}
