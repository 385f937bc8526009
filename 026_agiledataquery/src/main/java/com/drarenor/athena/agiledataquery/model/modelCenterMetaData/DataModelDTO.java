/*
 * Model bean with an id, a name and a list of ModelTableDTO tables, each of which holds its
 * fields.
 */
package com.drarenor.athena.agiledataquery.model.modelCenterMetaData;

import java.util.List;
import lombok.Data;

@Data
public class DataModelDTO {

    private String id;

    private String name;

    private List<ModelTableDTO> tables;
}
