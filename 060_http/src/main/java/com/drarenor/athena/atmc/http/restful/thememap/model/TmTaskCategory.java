package com.drarenor.athena.atmc.http.restful.thememap.model;

/**
 * TmTaskCategory
 */
public enum TmTaskCategory {
    SOLVE;
}
