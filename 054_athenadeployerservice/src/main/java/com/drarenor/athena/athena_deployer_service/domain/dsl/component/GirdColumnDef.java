package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Grid column definition
 */
@Data
public class GirdColumnDef extends AbstractComponent implements ContainComponent<AbstractComponent> {

    /**
     * Wrapper Boolean flags may stay null when unset, distinct from false.
     */
    private Boolean fix;

    // customField formula
    private String formula;

    // option info for select or checkbox
    private List<Map<String, Object>> options;

    // editor component
    private AbstractComponent editor;

    // item columns for title
    private List<AbstractComponent> columns;

    // Reference the dynamics to hide or show fields
    private List<GirdColumnShowField> showFields;

    // filter info for field
    private Map<String, Object> filter;

    private Boolean filterable;

    private Boolean sortable;

    private Boolean editable;

    private Boolean hide;

    /**
     * Kept as a free string; no values are checked here.
     */
    private String pinned;

    // rowCount for merge column
    private Integer rowCount;

    // mark column is userDefined
    private Boolean isUserDefined;

    @Override
    @JsonIgnore
    public List<AbstractComponent> getSubComponents() {
        // Nested title columns double as sub-components; may be null when no columns are set, and
        // the list itself is returned.
        return columns;
    }
}
