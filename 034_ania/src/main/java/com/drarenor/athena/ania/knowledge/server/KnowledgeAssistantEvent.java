package com.drarenor.athena.ania.knowledge.server;

import org.springframework.context.ApplicationEvent;

/**
 * A piece of a knowledge answer for the stream with that id; complete marks the last one.
 */
public class KnowledgeAssistantEvent extends ApplicationEvent {

    private final String id;

    private Object msg;

    /**
     * False unless set; only the last piece of an answer is set to true.
     */
    private boolean complete;

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public KnowledgeAssistantEvent(Object source, String id, Object msg) {
        super(source);
        this.id = id;
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
