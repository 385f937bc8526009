/*
 * Contract for each E10 object-type step: the type it handles, plus a run against the shared
 * per-request context.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service;

import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.service.Step;

import jakarta.xml.bind.JAXBException;

public interface ObjectService extends Step {

    ObjectTypeEnum objectTypeEnum();

    /**
     * JAXBException is the only checked exception a run may throw.
     */
    void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException;
}
