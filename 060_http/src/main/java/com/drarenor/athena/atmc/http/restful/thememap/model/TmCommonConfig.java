package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmCommonConfig
 */
@Data
public class TmCommonConfig {
    private String code;
    private boolean normal;
    private int sortBy;
}
