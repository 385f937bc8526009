/*
 * Holds one workflow program entry that JAXB unmarshals, with Lombok generating accessors for its
 * string fields.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(value = XmlAccessType.FIELD)
public class WorkFlowProgramInfo {
    /**
     * Field access uses each capitalised field name as the element name, so renaming a field
     * changes the XML mapping.
     */
    private String Id;
    private String DisplayName;
    private String TitleExpression;
    private String Description;
    private String Category;
    private String Strategy;
    private String TypeKey;
    private String Location;
}
