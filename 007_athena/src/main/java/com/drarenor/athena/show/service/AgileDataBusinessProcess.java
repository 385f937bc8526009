/*
 * Contract for one processing step over agile data relations. It takes the relations, the
 * execution context, the components built so far and the report, and it returns a component list.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataRelationDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReport;

import java.util.List;

public interface AgileDataBusinessProcess {

    List<AbstractComponent> process(List<AgileDataRelationDTO> agileDataRelations, ExecuteContext executeContext, List<AbstractComponent> components, AgileReport agileReport);

}
