/*
 * An action id with its input and output field lists, each made of FieldDTO entries.
 */
package com.drarenor.athena.kg.report.hz.model.metaData;

import java.util.List;
import lombok.Data;

@Data
public class DataSourceStructDTO {

    private List<FieldDTO> output;

    private String actionId;

    private List<FieldDTO> input;
}
