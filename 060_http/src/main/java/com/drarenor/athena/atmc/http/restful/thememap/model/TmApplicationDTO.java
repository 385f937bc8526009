package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmApplicationDTO
 */
@Data
public class TmApplicationDTO {
    private String lang;
    private String name;
}
