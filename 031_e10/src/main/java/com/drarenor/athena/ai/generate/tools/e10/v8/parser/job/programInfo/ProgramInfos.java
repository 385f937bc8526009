/*
 * Collects the repeated ProgramInfo elements into one list, in document order.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramInfos {
    /**
     * With no ProgramInfo element, the list stays null rather than empty.
     */
    @XmlElement(name = "ProgramInfo") // 子元素的名称
    private List<ProgramInfo> programInfoList;
}
