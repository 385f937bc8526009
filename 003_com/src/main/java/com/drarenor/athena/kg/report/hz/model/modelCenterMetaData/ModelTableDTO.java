/*
 * Table code with its list of ModelFieldDTO fields.
 */
package com.drarenor.athena.kg.report.hz.model.modelCenterMetaData;

import java.util.List;
import lombok.Data;

@Data
public class ModelTableDTO {

    private List<ModelFieldDTO> fields;

    private String code;
}
