/*
 * Binds one MappingInfo element: its ID attribute and its nested Module children, with Lombok
 * supplying the accessors.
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
public class MappingInfo {
    @XmlAttribute(name = "ID")
    private String id;

    /**
     * Repeated Module child elements are collected into this list in document order.
     */
    @XmlElement(name = "Module")
    private List<Module> moduleList;
}
