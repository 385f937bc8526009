package com.drarenor.athena.atdm.action.dto.uibot;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Map;

/***
 *Tag Metadata result object with table schema and extended properties
 */
@Getter
@Setter
@ToString(callSuper=true)
public class UserDefinedCenterMetadataResult extends MetadataTagResult {

    /**
     * Table schema for the user-defined metadata; it is not part of the inherited toString text.
     */
    private String tableSchema;

    /***
     *Extended Property
     */
    private Map<String, Object> extendedAttributes;
}
