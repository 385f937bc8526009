/*
 * Extends BaseResult with a single ProxyUserDTO data payload, exposed through plain accessors.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

public class ProxyUserDTOWithCode extends BaseResult {

    private ProxyUserDTO data;

    public ProxyUserDTO getData() {
        return data;
    }

    public void setData(ProxyUserDTO data) {
        this.data = data;
    }
}
