/*
 * Component with children in group and an isDefault flag; getSubComponents returns group itself
 * and is hidden from Jackson serialisation.
 */
package com.drarenor.athena.uibot.component.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class TabComponent extends AbstractComponent implements ContainComponent<AbstractComponent> {
    private List<AbstractComponent> group;
    private Boolean isDefault;

    @JsonIgnore
    @Override
    public List<AbstractComponent> getSubComponents() {
        return group;
    }
}
