/*
 * Describes one node of a bk path: its own name, its parent's name, its path, and whether the
 * parent is an array. The constructor sets all four fields together, and each field has a plain
 * getter and setter, so instances can still be changed after construction.
 */
package com.drarenor.athena.atmc.common.bk.parser.dto;

public class BkNode {

    /**
     * 本身节点的名称
     */
    private String nodeName;

    /**
     * 上级节点的名称
     */
    private String parentNodeName;

    /**
     * 本节点的path
     */
    private String nodePath;

    /**
     * 上级节点是否为数组
     */
    private boolean parentIsArray;

    public BkNode(String nodeName, String parentNodeName, String nodePath,boolean parentIsArray){
        this.nodeName = nodeName;
        this.parentNodeName = parentNodeName;
        this.nodePath = nodePath;
        this.parentIsArray = parentIsArray;
    }

    public void setNodeName(final String nodeName) {
        this.nodeName = nodeName;
    }

    public void setParentNodeName(final String parentNodeName) {
        this.parentNodeName = parentNodeName;
    }

    public void setNodePath(final String nodePath) {
        this.nodePath = nodePath;
    }

    public void setParentIsArray(final boolean parentIsArray) {
        this.parentIsArray = parentIsArray;
    }
    public String getNodeName() {
        return nodeName;
    }

    public String getParentNodeName() {
        return parentNodeName;
    }

    public String getNodePath() {
        return nodePath;
    }

    /**
     * The getter follows the JavaBean is-prefix for the boolean field parentIsArray, which gives
     * the name isParentIsArray.
     */
    public boolean isParentIsArray() {
        return parentIsArray;
    }
}
