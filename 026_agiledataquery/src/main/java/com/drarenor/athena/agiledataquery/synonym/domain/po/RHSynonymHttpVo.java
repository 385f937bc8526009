/*
 * Envelope with a key, an asynchronous flag and an RhData payload; setters chain.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RHSynonymHttpVo {

    private String key;

    private boolean asynchronous;

    private RhData data;
}
