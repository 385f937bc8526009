package com.drarenor.athena.atmc.http.restful.dap.model;

import lombok.Data;

/**
 * SearchSuggestDTO
 */
@Data
public class SearchSuggestDTO {

}
