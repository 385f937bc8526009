/*
 * Mutable data holder for one connection between two process nodes: the ids of its ends, an
 * optional condition, display and multilingual text, and front-end display fields. Every setter
 * assigns one field and returns the same Link, so a link can be filled in one chained expression.
 * No setter checks its argument, so any field stays null until it is set.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import java.util.Map;

public class Link {
    /**
     *     线路序号
     */
    private String id;

    /**
     *     线路描述
     */
    private String text;

    /**
     *     原节点
     */
    private String fromId;

    /**
     *     目标节点
     */
    private String toId;

    /**
     *     条件
     */
    private String condition;

    /**
     *     条件类型
     */
    private String conditionType;

    /**
     *     连线类型
     */
    private String type;

    /**
     *     多语言
     */
    private Map textI18n;

    /**
     *     描述
     */
    private String description;

    /**
     *     假的源节点 用于前端展示
     */
    private String fakeFromId;

    /**
     *     假的目标节点 用于前端展示
     */
    private String fakeToId;

    /**
     *     假的节点id 用于前端展示
     */
    private String fakeId;

    /**
     * A raw Map with no key or value types, held exactly as passed in; nothing in this class reads
     * its contents.
     */
    private Map pointPosition;

    public String getId() {
        return id;
    }

    /**
     * Returning this instead of void is what allows chained calls such as
     * setId(...).setFromId(...).setToId(...).
     */
    public Link setId(String id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public Link setText(String text) {
        this.text = text;
        return this;
    }

    public String getFromId() {
        return fromId;
    }

    public Link setFromId(String fromId) {
        this.fromId = fromId;
        return this;
    }

    public String getToId() {
        return toId;
    }

    public Link setToId(String toId) {
        this.toId = toId;
        return this;
    }

    public String getCondition() {
        return condition;
    }

    public Link setCondition(String condition) {
        this.condition = condition;
        return this;
    }

    public String getConditionType() {
        return conditionType;
    }

    public Link setConditionType(String conditionType) {
        this.conditionType = conditionType;
        return this;
    }

    public String getType() {
        return type;
    }

    public Link setType(String type) {
        this.type = type;
        return this;
    }

    public Map getTextI18n() {
        return textI18n;
    }

    /**
     * The map reference itself is stored, so later changes made through the caller's map show up
     * in this link.
     */
    public Link setTextI18n(Map textI18n) {
        this.textI18n = textI18n;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Link setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getFakeFromId() {
        return fakeFromId;
    }

    public Link setFakeFromId(String fakeFromId) {
        this.fakeFromId = fakeFromId;
        return this;
    }

    public String getFakeToId() {
        return fakeToId;
    }

    public Link setFakeToId(String fakeToId) {
        this.fakeToId = fakeToId;
        return this;
    }

    public String getFakeId() {
        return fakeId;
    }

    public Link setFakeId(String fakeId) {
        this.fakeId = fakeId;
        return this;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that edits it edits the link.
     */
    public Map getPointPosition() {
        return pointPosition;
    }

    public Link setPointPosition(Map pointPosition) {
        this.pointPosition = pointPosition;
        return this;
    }
}
