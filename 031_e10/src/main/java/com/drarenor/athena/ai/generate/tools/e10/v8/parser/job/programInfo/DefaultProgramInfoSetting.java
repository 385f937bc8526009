/*
 * Holds the default title expression; field access binds the field to an element with the same
 * name, TitleExpression.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultProgramInfoSetting {

    private String TitleExpression;
}
