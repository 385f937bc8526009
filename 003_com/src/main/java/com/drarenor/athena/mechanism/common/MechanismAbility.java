/*
 * Tenant-scoped ability settings; @Getter and @Setter generate only accessors, so equality is
 * inherited from TenantObject.
 */
package com.drarenor.athena.mechanism.common;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class MechanismAbility extends TenantObject {
    private Object pageDetail;
    private List<String> registerParams;
    private SourceWidget checkSource;
    private List<ActivityWidget> preActivities;
    private List<ActivityWidget> postActivities;
    /**
     * Boxed, so it can be null; unboxing null throws NullPointerException.
     */
    private Boolean needLightDetection;
}
