/*
 * Maps the ProgramInfoContainer root element, the type that ProgramInfoParser.parser returns. The
 * four attributes reach lowercase fields through explicit names, while the two child elements bind
 * by field name.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "ProgramInfoContainer")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramInfoContainer {

    // 节点属性
    @XmlAttribute(name = "FileVersion")
    private String fileVersion;
    @XmlAttribute(name = "ProductVersion")
    private String productVersion;
    @XmlAttribute(name = "ProductName")
    private String productName;
    @XmlAttribute(name = "CopyRight")
    private String copyRight;

    // 子节点
    private DefaultSetting DefaultSetting;
    private ProgramInfos ProgramInfos;

}
