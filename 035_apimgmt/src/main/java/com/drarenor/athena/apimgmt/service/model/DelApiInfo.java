/*
 * Holds a list of ApiVer entries, starting empty, and a sendMqJudge flag that starts false; both
 * are replaced only through their setters.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class DelApiInfo {
    private List<ApiVer> api_info = new ArrayList<>();
    private boolean sendMqJudge = false;

    public List<ApiVer> getApi_info() {
        return api_info;
    }

    public void setApi_info(List<ApiVer> api_info) {
        this.api_info = api_info;
    }

    public boolean getSendMqJudge() {
        return sendMqJudge;
    }

    public void setSendMqJudge(boolean sendMqJudge) {
        this.sendMqJudge = sendMqJudge;
    }
}
