/*
 * ApproveInform describes the notification and signing settings of one approval node. It holds two
 * sign flags as strings and three Identity values for general, before-approval and after-approval
 * informing. Each informer field holds one Identity reference, not a collection. The class is a
 * mutable holder; equals, hashCode and toString read all five fields through the getters and treat
 * null as matching only null.
 */
package com.drarenor.athena.domain.core.approve;

import com.drarenor.athena.domain.definition.Identity;

public class ApproveInform {
    /**
     * 批准前是否必须办理签名
     */
    private String signBefore;

    /**
     * 批准后是否必须办理签名
     */
    private String signAfter;

    /**
     * 通知人员
     */
    private Identity informer;

    /**
     * 批准前通知人员列表
     */
    private Identity informerBefore;

    /**
     * 批准后通知人员列表
     */
    private Identity informerAfter;

    public String getSignBefore() {
        return signBefore;
    }

    public String getSignAfter() {
        return signAfter;
    }

    public Identity getInformer() {
        return informer;
    }

    public Identity getInformerBefore() {
        return informerBefore;
    }

    public Identity getInformerAfter() {
        return informerAfter;
    }

    /**
     * Accepts any string without checking; the value is compared exactly, so a difference in case
     * or spacing makes two instances unequal.
     */
    public void setSignBefore(final String signBefore) {
        this.signBefore = signBefore;
    }

    public void setSignAfter(final String signAfter) {
        this.signAfter = signAfter;
    }

    public void setInformer(final Identity informer) {
        this.informer = informer;
    }

    /**
     * Stores the given Identity reference, so changes made to that object later show through the
     * getter and affect equals and hashCode.
     */
    public void setInformerBefore(final Identity informerBefore) {
        this.informerBefore = informerBefore;
    }

    public void setInformerAfter(final Identity informerAfter) {
        this.informerAfter = informerAfter;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApproveInform)) return false;
        final ApproveInform other = (ApproveInform) o;
        // Delegating to other.canEqual(this) lets a subclass that overrides canEqual decline
        // equality with a plain ApproveInform from either side.
        if (!other.canEqual((Object) this)) return false;
        final Object this$signBefore = this.getSignBefore();
        final Object other$signBefore = other.getSignBefore();
        if (this$signBefore == null ? other$signBefore != null : !this$signBefore.equals(other$signBefore))
            return false;
        final Object this$signAfter = this.getSignAfter();
        final Object other$signAfter = other.getSignAfter();
        if (this$signAfter == null ? other$signAfter != null : !this$signAfter.equals(other$signAfter))
            return false;
        final Object this$informer = this.getInformer();
        final Object other$informer = other.getInformer();
        // Identity values are compared with Identity.equals, so the outcome depends on how that
        // class defines equality.
        if (this$informer == null ? other$informer != null : !this$informer.equals(other$informer)) return false;
        final Object this$informerBefore = this.getInformerBefore();
        final Object other$informerBefore = other.getInformerBefore();
        if (this$informerBefore == null ? other$informerBefore != null : !this$informerBefore.equals(other$informerBefore))
            return false;
        final Object this$informerAfter = this.getInformerAfter();
        final Object other$informerAfter = other.getInformerAfter();
        if (this$informerAfter == null ? other$informerAfter != null : !this$informerAfter.equals(other$informerAfter))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ApproveInform;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $signBefore = this.getSignBefore();
        // With every field null the hash runs 102, 6061, 357642, 21100921, 1244954382, each step
        // multiplying by 59 and adding 43; this stays inside int range.
        result = result * PRIME + ($signBefore == null ? 43 : $signBefore.hashCode());
        final Object $signAfter = this.getSignAfter();
        result = result * PRIME + ($signAfter == null ? 43 : $signAfter.hashCode());
        final Object $informer = this.getInformer();
        result = result * PRIME + ($informer == null ? 43 : $informer.hashCode());
        final Object $informerBefore = this.getInformerBefore();
        result = result * PRIME + ($informerBefore == null ? 43 : $informerBefore.hashCode());
        final Object $informerAfter = this.getInformerAfter();
        result = result * PRIME + ($informerAfter == null ? 43 : $informerAfter.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Each Identity prints through its own toString, and a missing informer prints as null.
        return "ApproveInform(signBefore=" + this.getSignBefore() + ", signAfter=" + this.getSignAfter() + ", informer=" + this.getInformer() + ", informerBefore=" + this.getInformerBefore() + ", informerAfter=" + this.getInformerAfter() + ")";
    }
}
