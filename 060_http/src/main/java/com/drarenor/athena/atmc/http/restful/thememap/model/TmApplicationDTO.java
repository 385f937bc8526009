/*
 * Holds an application's name and a language map whose values are untyped Objects.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.Map;

import lombok.Data;

/**
 * TmApplicationDTO
 */
@Data
public class TmApplicationDTO {
    private Map<String, Object> lang;
    private String name;
}
