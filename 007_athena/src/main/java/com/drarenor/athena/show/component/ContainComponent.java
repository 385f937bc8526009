/*
 * Implemented by components that hold child components of type T.
 */
package com.drarenor.athena.show.component;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public interface ContainComponent<T extends AbstractComponent> {
    /**
     * Jackson omits this getter, so children are not serialized as a subComponents property.
     */
    @JsonIgnore
    List<T> getSubComponents();
}
