/*
 * Wraps a list of AddApiVer entries under api_data, which starts as an empty ArrayList rather than
 * null.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class AddApiData {
    private List<AddApiVer> api_data = new ArrayList<>();

    public List<AddApiVer> getApi_data() {
        return api_data;
    }

    public void setApi_data(List<AddApiVer> api_data) {
        this.api_data = api_data;
    }
}
