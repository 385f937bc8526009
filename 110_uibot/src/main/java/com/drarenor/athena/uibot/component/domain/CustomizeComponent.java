/*
 * Customizable component whose only own state is a free-form map of extension parameters; equals,
 * hashCode and toString look only at that map, not at inherited CommonComponent fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

@Data
public class CustomizeComponent extends CommonComponent{

    /**
     * Map equality compares entries, so insertion order plays no part.
     */
    private Map<String, Object> extendParas;

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CustomizeComponent)) {
            return false;
        }
        final CustomizeComponent other = (CustomizeComponent) o;
        // The reverse canEqual check lets a subclass refuse equality with this type, keeping the
        // relation symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$extendParas = this.getExtendParas();
        final Object other$extendParas = other.getExtendParas();
        if (this$extendParas == null ? other$extendParas != null : !this$extendParas.equals(other$extendParas)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof CustomizeComponent;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $extendParas = this.getExtendParas();
        // A null map gives 1 * 59 + 43 = 102.
        result = result * 59 + ($extendParas == null ? 43 : $extendParas.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CustomizeComponent(extendParas=" + this.getExtendParas() + ")";
    }
}
