package com.drarenor.athena.atmc.http.restful.asa.model;

import lombok.Data;

/**
 * AsaProjectDTO
 */
@Data
public class AsaProjectDTO {

}
