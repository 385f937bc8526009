/*
 * One action parameter: its name, whether it is required, its data type and a description.
 */
package com.drarenor.athena.knowledgegraph.action.model;

import lombok.Data;

@Data
public class ActionParamDTO {

    private String name;

    private Boolean required;

    private String data_type;

    private String description;
}
