/*
 * JAXB root for a PickListType file, binding Name, DisplayName, Description and an Items wrapper
 * by field access. The namespace comes from the package-level XmlSchema. MetadataParser keys each
 * picklist's values by Name.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 字典类型（PickListType.* 文件）
 */
@Data
@XmlRootElement(name = "PickListType")
@XmlAccessorType(XmlAccessType.FIELD)
public class PickListType {
    @XmlElement(name = "Name")
    private String name;
    @XmlElement(name = "DisplayName")
    private String displayName;
    @XmlElement(name = "Description")
    private String description;
    @XmlElement(name = "Items")
    private Items items;
}
