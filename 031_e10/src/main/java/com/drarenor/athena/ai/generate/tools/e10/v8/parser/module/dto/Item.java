/*
 * Holds one Item element of a Module and binds its five XML attributes to string fields, with
 * Lombok @Data generating the accessors; an attribute missing from the element leaves its field
 * null.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

    @XmlAttribute(name = "TypeKey")
    private String typeKey;

    @XmlAttribute(name = "ViewCode")
    private String viewCode;

    @XmlAttribute(name = "Name")
    private String name;

    @XmlAttribute(name = "ChtName")
    private String chtName;

    @XmlAttribute(name = "EnName")
    private String enName;

}
