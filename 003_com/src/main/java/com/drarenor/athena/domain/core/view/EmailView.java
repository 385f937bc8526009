/*
 * Mutable tenant-scoped holder for an email view: a template code, per-locale strings keyed by
 * locale, a default-template flag and two EmailConfig references, exposed through plain getters
 * and setters with no validation.
 */
package com.drarenor.athena.domain.core.view;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.HashMap;
import java.util.Map;

public class EmailView extends TenantObject {

    private String templateCode;

    /**
     * Starts as an empty HashMap, so the getter returns a map until a setter passes null; the
     * getter hands out this live map and the setter keeps the caller's map, so outside changes
     * show here.
     */
    private Map<String,String> localeViews = new HashMap<>();

    /**
     * Boxed, so it may be null; unboxing an unset value throws NullPointerException.
     */
    private Boolean defaultTemplate;


    private EmailConfig template;
    private EmailConfig config;



    public String getTemplateCode() {
        return this.templateCode;
    }

    public Map<String, String> getLocaleViews() {
        return this.localeViews;
    }

    public Boolean getDefaultTemplate() {
        return this.defaultTemplate;
    }

    public EmailConfig getTemplate() {
        return this.template;
    }

    public EmailConfig getConfig() {
        return this.config;
    }

    public void setTemplateCode(final String templateCode) {
        this.templateCode = templateCode;
    }

    public void setLocaleViews(final Map<String, String> localeViews) {
        this.localeViews = localeViews;
    }

    public void setDefaultTemplate(final Boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public void setTemplate(final EmailConfig template) {
        this.template = template;
    }

    public void setConfig(final EmailConfig config) {
        this.config = config;
    }
}
