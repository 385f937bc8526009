package com.drarenor.athena.knowledgegraph.po.dap;

import lombok.Data;

/**
 * The answer of a datamap standard service: its response as parsed (object, array or value).
 */
@Data
public class RespObject {

    /**
     * Typed Object, so the answer binds without any target class.
     */
    private Object response;
}
