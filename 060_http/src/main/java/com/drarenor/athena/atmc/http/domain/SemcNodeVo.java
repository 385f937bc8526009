/*
 * Node view with a code, type and name, plus a lang map whose values are maps of values.
 */
package com.drarenor.athena.atmc.http.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.util.Map;

/**
 * SemcNodeVo
 */
@Data
public class SemcNodeVo {
    private String code;
    private String type;
    private String name;
    private Map<String, Map<String, Object>> lang;
}
