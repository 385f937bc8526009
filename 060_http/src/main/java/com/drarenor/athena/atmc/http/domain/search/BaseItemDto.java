package com.drarenor.athena.atmc.http.domain.search;

import lombok.Data;

/**
 * BaseItemDto
 */
@Data
public class BaseItemDto {

}
