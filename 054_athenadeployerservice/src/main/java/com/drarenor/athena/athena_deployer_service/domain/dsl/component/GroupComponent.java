/*
 * A group component that declares itself a container of other components, yet getSubComponents
 * returns null.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;

import lombok.Data;

@Data
public class GroupComponent extends AbstractComponent implements ContainComponent<AbstractComponent>{

    @Override
    public List<AbstractComponent> getSubComponents() {
        return null;
    }
}
