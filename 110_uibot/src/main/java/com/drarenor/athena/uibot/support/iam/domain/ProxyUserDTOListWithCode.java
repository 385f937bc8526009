/*
 * Response wrapper adding a list of ProxyUserDTO entries to BaseResult.
 */
package com.drarenor.athena.uibot.support.iam.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class ProxyUserDTOListWithCode extends BaseResult {
    private List<ProxyUserDTO> data;
}
