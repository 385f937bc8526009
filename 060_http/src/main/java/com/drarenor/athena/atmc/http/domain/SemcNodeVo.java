package com.drarenor.athena.atmc.http.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * SemcNodeVo
 */
@Data
public class SemcNodeVo {
    private String code;
    private String type;
    private String name;
    private String lang;
}
