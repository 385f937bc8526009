/*
 * Lombok @Data bean that pairs an action id with its input and output field lists.
 */
package com.drarenor.athena.agiledataquery.model.metaData;

import lombok.Data;

import java.util.List;

@Data
public class DataSourceStructDTO {

    private String actionId;

    private List<FieldDTO> output;

    private List<FieldDTO> input;
}
