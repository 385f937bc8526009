/*
 * Extends BaseResult with a list of ProxyUserDTO as its data payload, read and written through
 * plain accessors.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import java.util.List;

public class ProxyUserDTOListWithCode extends BaseResult {

    private List<ProxyUserDTO> data;

    public List<ProxyUserDTO> getData() {
        return data;
    }

    public void setData(List<ProxyUserDTO> data) {
        this.data = data;
    }
}
