package com.drarenor.athena.atmc.http.restful.aim.model;

import lombok.Data;

/**
 * OnlineClient
 */
@Data
public class OnlineClient {

}
