/*
 * Response wrapper that adds one EocUserDTO payload to the fields inherited from BaseResult.
 */
package com.drarenor.athena.agiledataecho.domain;

public class EocUserDTOWithCode extends BaseResult {
    EocUserDTO data;

    public EocUserDTO getData() {
        return data;
    }

    public void setData(EocUserDTO data) {
        this.data = data;
    }
}
