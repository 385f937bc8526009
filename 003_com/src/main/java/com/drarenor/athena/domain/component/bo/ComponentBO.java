/*
 * A Lombok @Data bean that extends the base component info with version, name, visibility flags, a
 * free-form config map and mechanism capacity.
 */
package com.drarenor.athena.domain.component.bo;

import com.drarenor.athena.mechanism.pre.MechanismCapacity;
import lombok.Data;

import java.util.Map;

@Data
public class ComponentBO extends ComponentBaseInfoBO{
    private String version;
    private String name;
    private boolean disabled;
    /**
     * Unlike the primitive disabled, hidden is a Boolean and may be null.
     */
    private Boolean hidden;
    @Deprecated
    private String logicCode;

    private Map<String, Object> configs;
    private MechanismCapacity mechanismCapacity;
}
