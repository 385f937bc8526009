/*
 * Response wrapper that adds a list of EocUserDTO payloads to the fields inherited from
 * BaseResult.
 */
package com.drarenor.athena.agiledataecho.domain;

import java.util.List;

public class EocUserListDTOWithCode extends BaseResult {
    List<EocUserDTO> data;

    public List<EocUserDTO> getData() {
        return data;
    }

    public void setData(List<EocUserDTO> data) {
        this.data = data;
    }
}
