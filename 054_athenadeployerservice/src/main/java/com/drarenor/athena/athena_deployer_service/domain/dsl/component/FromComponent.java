/*
 * Holds submit actions, layout integers, script filters and field definitions for one component,
 * all exposed through Lombok-generated accessors.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.AllFields;
import com.drarenor.athena.athena_deployer_service.domain.dsl.ScriptFilterDTO;
import com.drarenor.athena.athena_deployer_service.domain.dsl.SubmitAction;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

@Data
public class FromComponent extends AbstractComponent implements ContainComponent<AbstractComponent>{

    /**
     * Jackson skips this flag when reading and writing JSON.
     */
    @JsonIgnore
    private boolean userGroup;
    private List<SubmitAction> actions;
    private Integer grid;
    private List<ScriptFilterDTO> scriptFilters;
    private Integer maxCol;
    private List<AllFields> allFields;

    /**
     * Jackson ignores this getter, so no subComponents property appears in JSON; it returns null
     * rather than a list, so callers must null-check before iterating.
     */
    @Override
    @JsonIgnore
    public List<AbstractComponent> getSubComponents() {
        return null;
    }
}
