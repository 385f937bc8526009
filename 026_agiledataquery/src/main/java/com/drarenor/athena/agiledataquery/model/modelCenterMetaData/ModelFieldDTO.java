/*
 * Field bean with a name, an originalCode and a numeric dataType, boxed so it may be null.
 */
package com.drarenor.athena.agiledataquery.model.modelCenterMetaData;

import lombok.Data;

@Data
public class ModelFieldDTO {

    private String name;

    private String originalCode;

    private Integer dataType;
}
