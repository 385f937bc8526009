/*
 * Declares the /record endpoints. Most are GET lookups keyed by a pattern string, sometimes with a
 * code, app code, product code or tenant id, and two are POSTs. No method carries @AllowAnonymous.
 * All declare Exception except postActivityNames, which declares DWBusinessException and returns a
 * typed List<Activity>.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.kg.dto.TBBReportReplacer;
import com.drarenor.athena.kg.activity.Activity;

import java.util.List;
import java.util.Map;

@DWRestfulService
public interface IRecordService extends DWService {

	/**
	 * The tenant variant takes a TBBReportReplacer body by POST, while getTBBReports below takes
	 * productCode and tenantId as separate GET parameters.
	 */
	@DWRequestMapping(path="/record/tenantTBBReportsByProductCode",method=DWRequestMethod.POST)
	Object postTenantTBBReportsByProductCode(TBBReportReplacer replacer) throws Exception;

	@DWRequestMapping(path="/record/tBBReports",method=DWRequestMethod.GET)
	Object getTBBReports(String productCode, String tenantId) throws Exception;

	@DWRequestMapping(path="/record/baseDataApplication",method=DWRequestMethod.GET)
	Object getBaseDataApplication() throws Exception;

	@DWRequestMapping(path="/record/activitiesByPattern",method=DWRequestMethod.GET)
	Object getActivitiesByPattern(String pattern) throws Exception;

	/**
	 * Takes no arguments, unlike the other pattern lookups here.
	 */
	@DWRequestMapping(path="/record/activitiesInfoByPattern",method=DWRequestMethod.GET)
	Object getActivitiesInfoByPattern() throws Exception;

	@DWRequestMapping(path="/record/activitiesByPatternAndAppCode",method=DWRequestMethod.GET)
	Object getActivitiesByPatternAndAppCode(String pattern, String appCode) throws Exception;

	@DWRequestMapping(path="/record/activitiesAndSortByPattern",method=DWRequestMethod.GET)
	Object getActivitiesAndSortByPattern(String pattern) throws Exception;

	/**
	 * This method and getActivityDefinitionBasic take the same pattern and code pair and differ
	 * only by path.
	 */
	@DWRequestMapping(path="/record/activityDefinition",method=DWRequestMethod.GET)
	Object getActivityDefinition(String pattern, String code) throws Exception;

	@DWRequestMapping(path="/record/activityDefinitionBasic",method=DWRequestMethod.GET)
	Object getActivityDefinitionBasic(String pattern, String code) throws Exception;

	@DWRequestMapping(path="/record/statements",method=DWRequestMethod.GET)
	Object getStatements(String pattern) throws Exception;

	@DWRequestMapping(path="/record/entries",method=DWRequestMethod.GET)
	Object getEntries(String pattern) throws Exception;

	/**
	 * Keyed by tenant id and app code rather than by a pattern string.
	 */
	@DWRequestMapping(path="/record/patterns",method=DWRequestMethod.GET)
	Object getPatterns(String tenantId, String appCode) throws Exception;

	/**
	 * The body is an untyped Map<String,Object>, so its keys and value types get no compile-time
	 * check.
	 */
	@DWRequestMapping(path="/record/activityNames",method=DWRequestMethod.POST)
	List<Activity> postActivityNames(Map<String,Object> params) throws DWBusinessException;

}
