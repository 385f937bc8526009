/*
 * ApproveItem forms the common part of an approval node: a node name, its ApproveInform settings
 * and two nullable Boolean switches, on top of whatever BaseObject supplies. ApproveSequenceItem
 * extends it. equals, hashCode and toString here use only the four fields declared in this class.
 */
package com.drarenor.athena.domain.core.approve;

import com.drarenor.athena.domain.common.BaseObject;

public class ApproveItem extends BaseObject {
    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 节点通知配置
     */
    private ApproveInform inform;
    /**
     * These are Boolean rather than boolean, so each switch has three states, and unboxing a null
     * one in a condition throws NullPointerException.
     */
    private Boolean sendBackUseParsedUser;
    private Boolean readOnly;

    public String getNodeName() {
        return nodeName;
    }

    public ApproveInform getInform() {
        return inform;
    }

    public Boolean getSendBackUseParsedUser() {
        return sendBackUseParsedUser;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setNodeName(final String nodeName) {
        this.nodeName = nodeName;
    }

    public void setInform(final ApproveInform inform) {
        this.inform = inform;
    }

    public void setSendBackUseParsedUser(final Boolean sendBackUseParsedUser) {
        this.sendBackUseParsedUser = sendBackUseParsedUser;
    }

    public void setReadOnly(final Boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApproveItem)) return false;
        final ApproveItem other = (ApproveItem) o;
        // canEqual on the other object blocks equality with a subclass: for an ApproveSequenceItem
        // argument, its overridden canEqual rejects a plain ApproveItem and this method returns
        // false.
        if (!other.canEqual((Object) this)) return false;
        final Object this$sendBackUseParsedUser = this.getSendBackUseParsedUser();
        final Object other$sendBackUseParsedUser = other.getSendBackUseParsedUser();
        if (this$sendBackUseParsedUser == null ? other$sendBackUseParsedUser != null : !this$sendBackUseParsedUser.equals(other$sendBackUseParsedUser))
            return false;
        final Object this$readOnly = this.getReadOnly();
        final Object other$readOnly = other.getReadOnly();
        if (this$readOnly == null ? other$readOnly != null : !this$readOnly.equals(other$readOnly)) return false;
        final Object this$nodeName = this.getNodeName();
        final Object other$nodeName = other.getNodeName();
        if (this$nodeName == null ? other$nodeName != null : !this$nodeName.equals(other$nodeName)) return false;
        final Object this$inform = this.getInform();
        final Object other$inform = other.getInform();
        // The nested ApproveInform is compared field by field through its own equals, and null
        // matches only null.
        if (this$inform == null ? other$inform != null : !this$inform.equals(other$inform)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ApproveItem;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sendBackUseParsedUser = this.getSendBackUseParsedUser();
        // Fields enter the hash in the same order equals checks them, with 59 as multiplier and 43
        // for null; with all four null the result is 21100921.
        result = result * PRIME + ($sendBackUseParsedUser == null ? 43 : $sendBackUseParsedUser.hashCode());
        final Object $readOnly = this.getReadOnly();
        result = result * PRIME + ($readOnly == null ? 43 : $readOnly.hashCode());
        final Object $nodeName = this.getNodeName();
        result = result * PRIME + ($nodeName == null ? 43 : $nodeName.hashCode());
        final Object $inform = this.getInform();
        result = result * PRIME + ($inform == null ? 43 : $inform.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The inform part prints through ApproveInform.toString, so nested settings appear inline.
        return "ApproveItem(nodeName=" + this.getNodeName() + ", inform=" + this.getInform() + ", sendBackUseParsedUser=" + this.getSendBackUseParsedUser() + ", readOnly=" + this.getReadOnly() + ")";
    }
}
