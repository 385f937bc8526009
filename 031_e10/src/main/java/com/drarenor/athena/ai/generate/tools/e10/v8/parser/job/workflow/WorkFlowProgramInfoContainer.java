/*
 * Root binding for a ProgramInfoContainer document, whose single child holds the list of program
 * entries.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "ProgramInfoContainer")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class WorkFlowProgramInfoContainer {

    /**
     * Maps the ProgramInfos element; JAXB leaves this null when the document lacks it.
     */
    @XmlElement(name = "ProgramInfos")
    private WorkflowProgramInfos WorkflowProgramInfos;

}
