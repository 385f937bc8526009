/*
 * Carries the data for creating a project: a project code, a locale, a map stored under
 * process_Eoc, and a fastjson JSONArray of dispatch data. Values come either from the
 * four-argument constructor or from setters after the empty constructor.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.BaseEntity;

import java.util.Map;

public class CreateProjectReq extends BaseEntity  {

    /**
     * projectCode
     */
    private String projectCode;
    /**
     * locale
     */
    private String locale;
    /**
     * process_eoc
     */
    private Map<String, Object> process_Eoc;

    /**
     * dispatchData
     */
    private JSONArray dispatchData;

    /**
     * Arguments follow field order. The map is typed Object, so any value can sit under a key.
     */
    public CreateProjectReq(String projectCode, String locale, Map<String, Object> process_Eoc, JSONArray dispatchData) {
        this.projectCode = projectCode;
        this.locale = locale;
        this.process_Eoc = process_Eoc;
        this.dispatchData = dispatchData;
    }

    public CreateProjectReq() {
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Hands back the stored map itself, so edits made through it change this request.
     */
    public Map<String, Object> getProcess_Eoc() {
        return process_Eoc;
    }

    public void setProcess_Eoc(Map<String, Object> process_Eoc) {
        this.process_Eoc = process_Eoc;
    }

    /**
     * Hands back the held JSONArray instance, not a copy, so adding or removing entries through it
     * changes this request's dispatch data.
     */
    public JSONArray getDispatchData() {
        return dispatchData;
    }

    public void setDispatchData(JSONArray dispatchData) {
        this.dispatchData = dispatchData;
    }
}
