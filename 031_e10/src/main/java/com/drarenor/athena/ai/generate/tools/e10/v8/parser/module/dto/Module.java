/*
 * Binds one Module element: its ID attribute and its three name attributes as strings, plus its
 * repeated Item children collected into itemList, with accessors from Lombok @Data.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Module {

    @XmlAttribute(name = "ID")
    private String id;

    @XmlAttribute(name = "Name")
    private String name;

    @XmlAttribute(name = "ChtName")
    private String chtName;

    @XmlAttribute(name = "EnName")
    private String enName;


    @XmlElement(name = "Item")
    private List<Item> itemList;
}
