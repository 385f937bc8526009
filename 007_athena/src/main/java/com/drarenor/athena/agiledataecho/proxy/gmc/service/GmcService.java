/*
 * Declares one query returning bulletin results for a tenant and language, filtered by notice
 * channels, time range and result limit.
 */
package com.drarenor.athena.agiledataecho.proxy.gmc.service;

import com.drarenor.athena.agiledataecho.proxy.gmc.model.GmcBulletinResultDTO;

import java.util.List;

/**
 * 名称：GmcService
 */
public interface GmcService {

    List<GmcBulletinResultDTO> queryBulletinList(String tenantId, String lang, List<String> noticeChanels, Integer timeRange, Integer limit);

}
