/*
 * Describes one field of a tree by its schema string plus uniqueness and required flags, with
 * hand-written accessors and three constructors: empty, schema only, or all three values.
 */
package com.drarenor.athena.uibot.component.domain;

public class TreeNode {
    /**
     * Boxed Booleans stay null until set; getIsUnique and getIsRequired expose them as JavaBeans
     * properties named isUnique and isRequired.
     */
    private Boolean isUnique;

    // 字段schema
    private String schema;

    private Boolean isRequired;

    public TreeNode(String schema){
        this.schema = schema;
    }

    public void setIsUnique(Boolean isUnique){
        this.isUnique = isUnique;
    }

    public void setSchema(String schema){
        this.schema = schema;
    }

    public void setIsRequired(Boolean isRequired){
        this.isRequired = isRequired;
    }

    public Boolean getIsUnique(){
        return this.isUnique;
    }

    public String getSchema(){
        return this.schema;
    }

    public Boolean getIsRequired(){
        return this.isRequired;
    }
    public TreeNode() {
    }
    public TreeNode(Boolean isUnique, String schema, Boolean isRequired) {
        this.isUnique = isUnique;
        this.schema = schema;
        this.isRequired = isRequired;
    }
}
