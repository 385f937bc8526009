/*
 * Action execution data that adds subject, requesterId, locale, an emergency number and an async
 * flag, each reached through hand-written getters and setters that store values as given.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class StartProcessActionExecutionDTO extends ActionExecutionDTO {

    private String subject;
    private String requesterId;
    private String locale;
    /**
     * Primitive int, so an unset emergency reads as 0 rather than null.
     */
    private int emergency;
    /**
     * Boxed Boolean, unlike emergency, so it stays null until set and unboxing it unchecked throws
     * NullPointerException.
     */
    private Boolean async;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }

    public Boolean getAsync() {
        return async;
    }

    public void setAsync(Boolean async) {
        this.async = async;
    }
}
