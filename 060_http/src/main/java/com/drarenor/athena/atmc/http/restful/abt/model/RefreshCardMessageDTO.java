package com.drarenor.athena.atmc.http.restful.abt.model;

import lombok.Data;

/**
 * RefreshCardMessageDTO
 */
@Data
public class RefreshCardMessageDTO {

}
