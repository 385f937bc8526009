/*
 * Root of the bound object tree: the ModuleTypeKeyMappingInfo element, whose repeated MappingInfo
 * children become a list. The parser creates its JAXBContext from this class and casts the
 * unmarshalled result to it.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import lombok.Data;

@Data
@XmlRootElement(name = "ModuleTypeKeyMappingInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class ModuleTypeKeyMappingInfo {

    @XmlElement(name = "MappingInfo")
    private List<MappingInfo> mappingInfoList;
}
