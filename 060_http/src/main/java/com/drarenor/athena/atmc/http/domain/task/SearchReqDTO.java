package com.drarenor.athena.atmc.http.domain.task;

import lombok.Data;

/**
 * SearchReqDTO
 */
@Data
public class SearchReqDTO {

}
