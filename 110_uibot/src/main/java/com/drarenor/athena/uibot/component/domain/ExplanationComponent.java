/*
 * Component holding one explanation string; equals, hashCode and toString consider only that
 * string, so inherited AbstractComponent fields do not affect equality.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class ExplanationComponent extends AbstractComponent {
    private String explanation;

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ExplanationComponent)) {
            return false;
        }
        final ExplanationComponent other = (ExplanationComponent) o;
        // Checking canEqual from the other side keeps equals symmetric if a subclass restricts
        // which types it matches.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$explanation = this.getExplanation();
        final Object other$explanation = other.getExplanation();
        // Both null counts as equal; otherwise String.equals decides, which is case-sensitive.
        if (this$explanation == null ? other$explanation != null : !this$explanation.equals(other$explanation)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ExplanationComponent;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $explanation = this.getExplanation();
        // A null explanation gives 102; for "a" (hash 97) it gives 59 + 97 = 156.
        result = result * 59 + ($explanation == null ? 43 : $explanation.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ExplanationComponent(explanation=" + this.getExplanation() + ")";
    }
}
