package com.drarenor.athena.atmc.http.restful.aim.model;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

import java.util.List;

/**
 * OnlineClientQueryResult
 */
public class OnlineClientQueryResult extends BaseResultDTO<List<OnlineClient>> {

}
