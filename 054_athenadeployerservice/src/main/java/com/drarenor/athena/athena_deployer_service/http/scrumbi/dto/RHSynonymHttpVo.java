/*
 * Wraps a keyed request with an asynchronous flag and an RhData payload.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RHSynonymHttpVo {

    private String key;

    private boolean asynchronous;

    private RhData data;
}
