/*
 * Exposes two REST endpoints under the sector path, and both hand off to the sector service and
 * return its result unchanged: a GET for the current user's sectors, and a POST that takes a
 * tenant id and a user screen config from a loose JSON map to query report scenes.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.service.ISectorService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *  用户板块相关接口
 */
@RestController
@RequestMapping("/restful/service/knowledgegraph/sector")
public class SectorController {
	private static final Logger log = LoggerFactory.getLogger(SectorController.class);

	@Autowired
	private ISectorService sectorService;
	
	/**
	 *  查询当前用户的板块
	 * @return 用户板块
	 * @throws Exception
	 */
    @GetMapping(value = "/userSectors")
    public Object userSectors() throws Exception {
    	// The return value is discarded, so this call only has an effect if it throws, which ends
    	// the request before the service runs.
    	AthenaUtils.getUserId();
    	Object response = sectorService.getUserSectors();
    	return response;
    }
    
    /**
     *  根据租户和用户屏幕配置查询报表场景
     * @return 报表场景
     * @throws Exception
     */
    @PostMapping(value = "/reportSceneByBkCode")
    public Object reportSceneByBkCode(@RequestBody Map<String, Object> params) throws Exception {
    	// A missing tenantId key makes get return null, and toString then throws
    	// NullPointerException.
    	String tenantId = params.get("tenantId").toString();
    	// The nested userScreen value is written back to JSON text and parsed again, which turns
    	// the generic map into a typed UserScreenConfig.
    	UserScreenConfig userScreen = JSON.parseObject(JSON.toJSONString(params.get("userScreen")), UserScreenConfig.class);
    	Object response = sectorService.getReportSceneByBkCode(tenantId, userScreen);
    	return response;
    }
}
