package com.drarenor.athena.atmc.http.restful.asa;

import lombok.Data;

/**
 * AsaRService
 */
@Data
public class AsaRService {

}
