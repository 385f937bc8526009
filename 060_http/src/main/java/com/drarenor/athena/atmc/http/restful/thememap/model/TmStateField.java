package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmStateField
 */
@Data
public class TmStateField {

}
