/*
 * Pairs a Jackson JsonNode holding a node's current content with the path string of that content;
 * both fields can be changed through setters.
 */
package com.drarenor.athena.atmc.common.bk.parser.dto;

import com.fasterxml.jackson.databind.JsonNode;

public class BkNodeDto {

    /**
     *  本节点当前所有的内容
     */
    private JsonNode dataNode;

    /**
     * 本节点当前所有内容的路径
     */
    private String dataNodePath;

    public void setDataNode(final JsonNode dataNode) {
        this.dataNode = dataNode;
    }

    public void setDataNodePath(final String dataNodePath) {
        this.dataNodePath = dataNodePath;
    }

    public JsonNode getDataNode() {
        return dataNode;
    }

    public String getDataNodePath() {
        return dataNodePath;
    }

    public BkNodeDto(JsonNode dataNode,String dataNodePath) {
        this.dataNodePath = dataNodePath;
        this.dataNode = dataNode;
    }

    /**
     * The no-argument constructor leaves both dataNode and dataNodePath null until the setters are
     * called.
     */
    public BkNodeDto(){

    }
}
