/*
 * Table bean holding a code and its list of ModelFieldDTO fields.
 */
package com.drarenor.athena.agiledataquery.model.modelCenterMetaData;

import java.util.List;
import lombok.Data;

@Data
public class ModelTableDTO {

    private List<ModelFieldDTO> fields;

    private String code;
}
