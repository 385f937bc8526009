/*
 * Base for data objects whose toString and toPrettyString render the object as JSON through
 * GsonUtils.
 */
package com.drarenor.athena.bpm.common.domain;

import com.drarenor.athena.bpm.common.util.GsonUtils;

import java.io.Serializable;

public class BaseDO implements Serializable {

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }

    public String toPrettyString(){
        return GsonUtils.toPrettyJson(this);
    }
}
