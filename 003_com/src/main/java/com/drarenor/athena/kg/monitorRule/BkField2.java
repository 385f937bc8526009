/*
 * Models one node of a nested tree: five scalar attributes plus a field list of child nodes of
 * this same type. equals, hashCode and toString walk the whole tree, because the List methods they
 * call delegate to each child's own equals, hashCode and toString. The nodes must form a tree. A
 * node reachable from its own field list would recurse until the stack overflows.
 */
package com.drarenor.athena.kg.monitorRule;

import java.util.List;

public class BkField2 {

    private String data_name;

    private String data_type;

    /**
     * This flag and is_businesskey are Boolean wrappers, so null, false and true are three
     * distinct states in equals and hashCode.
     */
    private Boolean is_array;

    private Boolean is_businesskey;

    private String bk_name;

    /**
     * Holds the child nodes, with no depth limit. A null list and an empty list are not equal to
     * each other.
     */
    private List<BkField2> field;

    public String getData_name() {
        return data_name;
    }

    public String getData_type() {
        return data_type;
    }

    public Boolean getIs_array() {
        return is_array;
    }

    public Boolean getIs_businesskey() {
        return is_businesskey;
    }

    public String getBk_name() {
        return bk_name;
    }

    public List<BkField2> getField() {
        return field;
    }

    public void setData_name(String data_name) {
        this.data_name = data_name;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setIs_array(Boolean is_array) {
        this.is_array = is_array;
    }

    public void setIs_businesskey(Boolean is_businesskey) {
        this.is_businesskey = is_businesskey;
    }

    public void setBk_name(String bk_name) {
        this.bk_name = bk_name;
    }

    public void setField(List<BkField2> field) {
        this.field = field;
    }

    /**
     * Checks the two flags first, then the three strings, and compares the child list last. It
     * returns false at the first mismatch, so the recursive child comparison runs only when every
     * scalar field already matches.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BkField2)) return false;
        final BkField2 other = (BkField2) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$is_array = this.getIs_array();
        final Object other$is_array = other.getIs_array();
        if (this$is_array == null ? other$is_array != null : !this$is_array.equals(other$is_array)) return false;
        final Object this$is_businesskey = this.getIs_businesskey();
        final Object other$is_businesskey = other.getIs_businesskey();
        if (this$is_businesskey == null ? other$is_businesskey != null : !this$is_businesskey.equals(other$is_businesskey))
            return false;
        final Object this$data_name = this.getData_name();
        final Object other$data_name = other.getData_name();
        if (this$data_name == null ? other$data_name != null : !this$data_name.equals(other$data_name)) return false;
        final Object this$data_type = this.getData_type();
        final Object other$data_type = other.getData_type();
        if (this$data_type == null ? other$data_type != null : !this$data_type.equals(other$data_type)) return false;
        final Object this$bk_name = this.getBk_name();
        final Object other$bk_name = other.getBk_name();
        if (this$bk_name == null ? other$bk_name != null : !this$bk_name.equals(other$bk_name)) return false;
        final Object this$field = this.getField();
        final Object other$field = other.getField();
        if (this$field == null ? other$field != null : !this$field.equals(other$field)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BkField2;
    }

    /**
     * Mixes fields in the same order that equals checks them, multiplying by 59 at each step and
     * using 43 for null. With everything null the first five steps give 102, 6061, 357642,
     * 21100921 and 1244954382. The sixth multiply wraps under int overflow, which Java defines,
     * and equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $is_array = this.getIs_array();
        result = result * PRIME + ($is_array == null ? 43 : $is_array.hashCode());
        final Object $is_businesskey = this.getIs_businesskey();
        result = result * PRIME + ($is_businesskey == null ? 43 : $is_businesskey.hashCode());
        final Object $data_name = this.getData_name();
        result = result * PRIME + ($data_name == null ? 43 : $data_name.hashCode());
        final Object $data_type = this.getData_type();
        result = result * PRIME + ($data_type == null ? 43 : $data_type.hashCode());
        final Object $bk_name = this.getBk_name();
        result = result * PRIME + ($bk_name == null ? 43 : $bk_name.hashCode());
        final Object $field = this.getField();
        result = result * PRIME + ($field == null ? 43 : $field.hashCode());
        return result;
    }

    /**
     * Prints the child list through List.toString, so the whole subtree appears nested in the
     * output.
     */
    @Override
    public String toString() {
        return "BkField2(data_name=" + this.getData_name() + ", data_type=" + this.getData_type() + ", is_array=" + this.getIs_array() + ", is_businesskey=" + this.getIs_businesskey() + ", bk_name=" + this.getBk_name() + ", field=" + this.getField() + ")";
    }
}
