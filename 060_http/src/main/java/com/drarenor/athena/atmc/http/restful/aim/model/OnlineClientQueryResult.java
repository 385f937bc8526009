package com.drarenor.athena.atmc.http.restful.aim.model;

import lombok.Data;

/**
 * OnlineClientQueryResult
 */
@Data
public class OnlineClientQueryResult {

}
