/*
 * Wraps the DefaultProgramInfoSetting child element; with field access, the capitalised field name
 * is the element name JAXB reads.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultSetting {

    private DefaultProgramInfoSetting DefaultProgramInfoSetting;

}
