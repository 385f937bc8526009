package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmReasonDTO
 */
@Data
public class TmReasonDTO {

}
