/*
 * JAXB bean for one PickListItem, bound by field access from the Id, DisplayName and Sequence
 * child elements. MetadataParser builds a DicProperty from its Id and DisplayName.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 字典项
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class PickListItem {
    @XmlElement(name = "Id")
    private String id;
    @XmlElement(name = "DisplayName")
    private String displayName;
    @XmlElement(name = "Sequence")
    private Integer sequence;
}
