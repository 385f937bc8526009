/*
 * Describes one program entry as plain text fields, each bound by field access to a child element
 * named exactly like the field.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash use only Id, so two entries with the same Id count as equal.
 */
@Data
@EqualsAndHashCode(of = "Id")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramInfo {

    // 节点属性
    private String Id;
    private String DisplayName;
    private String TitleExpression;
    private String Description;
    private String Category;
    private String Strategy;
    private String TypeKey;
    private String Location;

}
