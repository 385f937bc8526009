/*
 * Picks one of several pulling paths when the parameter is evaluated. The first path whose source
 * already has a stored response is selected, and its value path becomes this parameter's value.
 * Before selection, the source and source action id are null.
 */
package com.drarenor.athena.executionengine.component.param;

import com.drarenor.athena.executionengine.core.container.ExecuteContext;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A request field that several pulling paths can fill; the first path whose source holds data is
 * used.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MultiPathParam extends ParamBase {
    private List<PullingParam> values = new ArrayList<>();
    private PullingParam selected;

    @Override
    public String getSrcActionId(ExecuteContext context) {
        return selected == null ? null : selected.getSource();
    }

    @Override
    protected String getSource() {
        return selected == null ? null : selected.getSource();
    }

    @Override
    public boolean parEvalAndExclude(ExecuteContext context) {
        for (PullingParam path : values) {
            // Only a source with a stored response counts; this does not prepare any source action
            // the way PullingParam does.
            if (context.getActionResponse().get(path.getSource()) != null) {
                selected = path;
                setValue(path.getValue());
                return true;
            }
        }
        // When no path has data yet, the action is ruled out.
        return false;
    }
}
