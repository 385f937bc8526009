/*
 * Content-title component carrying a list of operations; equality, hashing and text form depend on
 * that list alone, so two instances with equal operation lists compare equal whatever their
 * inherited CommonComponent fields hold.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import lombok.Data;

import java.util.List;

@Data
public class ContentTitleComponent extends CommonComponent {
    private List<OperationDTO> operations;

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ContentTitleComponent)) {
            return false;
        }
        final ContentTitleComponent other = (ContentTitleComponent) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$operations = this.getOperations();
        final Object other$operations = other.getOperations();
        // Two null lists count as equal; null against a non-null list is unequal.
        if (this$operations == null ? other$operations != null : !this$operations.equals(other$operations)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ContentTitleComponent;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $operations = this.getOperations();
        // With operations null the result is 1 * 59 + 43 = 102.
        result = result * 59 + ($operations == null ? 43 : $operations.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ContentTitleComponent(operations=" + this.getOperations() + ")";
    }
}
