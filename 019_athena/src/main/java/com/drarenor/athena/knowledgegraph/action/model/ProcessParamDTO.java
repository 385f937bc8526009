/*
 * Name, type and value of one process parameter, with Lombok accessors.
 */
package com.drarenor.athena.knowledgegraph.action.model;

import lombok.Data;

@Data
public class ProcessParamDTO {

    private String value;

    private String type;

    private String name;
}
