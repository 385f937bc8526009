/*
 * Maps four POST endpoints under /restful/service/knowledgegraph/metric onto IMetricService. Each
 * endpoint reads its arguments from a JSON body map and returns the service result as is. Two
 * endpoints reach overloads of metricDataSource: the v1 path selects by appCode and version, and
 * the other selects by a list of indicator ids.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.service.IMetricService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/restful/service/knowledgegraph/metric"})
public class MetricController {

	private static final Logger log = LoggerFactory.getLogger(MetricController.class);
	@Autowired
	private IMetricService metricService;

	@PostMapping({"/metricDataSource/v1"})
	public Object metricDataSourceV1(@RequestBody Map<String, Object> params) throws Exception {
		// Missing keys come through as null, and a non-string value throws ClassCastException at
		// the cast.
		String appCode = (String)params.get("appCode");
		String version = (String)params.get("version");
		return metricService.metricDataSource(appCode, version);

	}

	@PostMapping({"/metricDataSource"})
	public Object metricDataSource(@RequestBody Map<String, Object> params) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
		// Because of type erasure, the cast only checks that the value is a List, so non-string
		// elements are not caught here.
		List<String> indicatorIds= (List<String>)params.get("indicatorIds");
		return metricService.metricDataSource(indicatorIds);
	}

	@PostMapping({"/metricQuerySchema"})
	public Object metricQuerySchema(@RequestBody Map<String, Object> params) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
		List<String> indicatorIds= (List<String>)params.get("indicatorIds");
		return metricService.metricQuerySchema(indicatorIds);
	}

	@PostMapping(value = {"/metricBusinessByCode"})
	public Object metricBusinessByCode(@RequestBody Map<String, Object> params) throws DWBusinessException {
		String tenantId= (String)params.get("tenantId");
		String appCode= (String)params.get("appCode");
		// The tenant, app and code list go to the service together, with no validation in this
		// controller.
		List<String> codes= (List<String>)params.get("codes");
		return metricService.metricBusinessByCode(tenantId, appCode,codes);
	}
}
