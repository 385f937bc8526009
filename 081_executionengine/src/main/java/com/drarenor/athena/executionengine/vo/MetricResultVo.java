/*
 * Pairs a metric result payload with its DebugDto. The constructor sets both values, and the
 * setters can replace either one later, with no checks.
 */
package com.drarenor.athena.executionengine.vo;

import com.drarenor.athena.executionengine.dto.runinfo.DebugDto;

public class MetricResultVo {
    private Object data;
    private DebugDto debugDto;

    public MetricResultVo(Object data, DebugDto debugDto) {
        this.data=data;
        this.debugDto=debugDto;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public DebugDto getDebugDto() {
        return debugDto;
    }

    public void setDebugDto(DebugDto debugDto) {
        this.debugDto = debugDto;
    }
}
