/*
 * Carries a knowledge id, a selected-scenes string and a JSON extension object as a Spring
 * application event. A caller constructs it with a source, fills the fields through chained
 * setters, and listeners read them back through the getters.
 */
package com.drarenor.athena.ania.eventbus.agile.event;

import com.alibaba.fastjson.JSONObject;

import org.springframework.context.ApplicationEvent;

public class MultipleIntentionsEvent extends ApplicationEvent {

    private String knowledgeId;

    private String selectScenes;

    private JSONObject ext;

    /**
     * ApplicationEvent, via EventObject, rejects a null source with IllegalArgumentException and
     * stamps the creation time here; the three fields start null until set.
     */
    public MultipleIntentionsEvent(Object source) {
        super(source);
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getSelectScenes() {
        return selectScenes;
    }

    public JSONObject getExt() {
        return ext;
    }

    /**
     * Each setter returns this, so construction and filling fit in one chained expression.
     */
    public MultipleIntentionsEvent setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
        return this;
    }

    public MultipleIntentionsEvent setSelectScenes(String selectScenes) {
        this.selectScenes = selectScenes;
        return this;
    }

    public MultipleIntentionsEvent setExt(JSONObject ext) {
        this.ext = ext;
        return this;
    }
}
