package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmDataFilter
 */
@Data
public class TmDataFilter {

}
