/*
 * Wraps the ProgramInfos element and gathers its repeated children into one list.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import lombok.Data;

@Data
@XmlAccessorType(value = XmlAccessType.FIELD)
public class WorkflowProgramInfos {

    /**
     * Each ProgramInfo child becomes one entry, in document order.
     */
    @XmlElement(name = "ProgramInfo")
    private List<WorkFlowProgramInfo> workFlowProgramInfoList;
}
