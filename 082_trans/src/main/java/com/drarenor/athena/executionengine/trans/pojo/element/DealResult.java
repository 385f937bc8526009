package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

/**
 * Outcome of one step: result 1 is success, 2 means the input data was missing, 0 is a failure.
 */
@Data
public class DealResult {
    /**
     * This is 0 until a setter runs, so an untouched result reads as failure.
     */
    private int result;
    private Object data;

    public void setSuccess(Object data) {
        this.result = 1;
        this.data = data;
    }

    public void setDataNullFail() {
        this.result = 2;
        this.data = null;
    }
}
