package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmTaskCardFields
 */
@Data
public class TmTaskCardFields {

}
