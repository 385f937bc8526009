/*
 * Attachment form component holding a placeholder text, a model configuration map and a buckets
 * string. equals compares the three fields in declaration order and stops at the first mismatch,
 * hashCode folds them in the same order, and toString prints all three; inherited CommonComponent
 * fields take no part in any of them.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

@Data
public class FormAttachmentComponent extends CommonComponent {
    private String placeholder;
    /**
     * 模型配置数据
     */
    private Map<String, Object> attribute;

    private String buckets;

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FormAttachmentComponent)) {
            return false;
        }
        final FormAttachmentComponent other = (FormAttachmentComponent) o;
        // The reverse canEqual call keeps equality symmetric against subclasses that narrow it.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$placeholder = this.getPlaceholder();
        final Object other$placeholder = other.getPlaceholder();
        if (this$placeholder == null ? other$placeholder != null : !this$placeholder.equals(other$placeholder)) {
            return false;
        }
        final Object this$attribute = this.getAttribute();
        final Object other$attribute = other.getAttribute();
        if (this$attribute == null ? other$attribute != null : !this$attribute.equals(other$attribute)) {
            return false;
        }
        final Object this$buckets = this.getBuckets();
        final Object other$buckets = other.getBuckets();
        if (this$buckets == null ? other$buckets != null : !this$buckets.equals(other$buckets)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof FormAttachmentComponent;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $placeholder = this.getPlaceholder();
        // Each step multiplies by 59 and adds the field hash, or 43 for null; with all three
        // fields null the result goes 102, then 6061, then 357642.
        result = result * 59 + ($placeholder == null ? 43 : $placeholder.hashCode());
        final Object $attribute = this.getAttribute();
        result = result * 59 + ($attribute == null ? 43 : $attribute.hashCode());
        final Object $buckets = this.getBuckets();
        result = result * 59 + ($buckets == null ? 43 : $buckets.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FormAttachmentComponent(placeholder=" + this.getPlaceholder() + ", attribute=" + this.getAttribute() + ", buckets=" + this.getBuckets() + ")";
    }
}
