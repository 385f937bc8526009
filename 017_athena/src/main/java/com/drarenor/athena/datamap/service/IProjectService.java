/*
 * Declares the /project endpoints: lookups that return Project or lists of Project by a
 * BasicQuery, a code, a DataRequest or an authority prefix, plus monitor config and
 * custom-business task config calls. Every method declares DWException. Only getProjectByCode2 and
 * getProjectByAuthorityPrefix carry @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.kmservice.povo.DataRequest;
import com.drarenor.athena.domain.core.MonitorRuleAdapter;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.customBizTask.CustBizTaskConfigDTO;
import com.drarenor.athena.domain.customBizTask.CustGroupSkipCondition;
import com.drarenor.athena.dto.BasicQuery;

import java.util.List;

@DWRestfulService
public interface IProjectService extends DWService {
	
	@DWRequestMapping(path="/project/projects",method=DWRequestMethod.POST)
	List<Project> postProjects(BasicQuery query) throws DWException;

	@DWRequestMapping(path="/project/project",method=DWRequestMethod.POST)
	Project postProject(BasicQuery query) throws DWException;

	/**
	 * This GET shares the path /project/projectByCode with postProjectByCode, and the verb tells
	 * them apart: the GET takes a bare code, the POST a DataRequest body.
	 */
	@DWRequestMapping(path="/project/projectByCode",method=DWRequestMethod.GET)
	Project getProjectByCode(String code) throws DWException;

	/**
	 * This is a POST that takes a plain String code rather than a body object, yet it returns a
	 * Project like the lookups.
	 */
	@DWRequestMapping(path="/project/fixProjectByCode",method=DWRequestMethod.POST)
	Project postFixProjectByCode(String code) throws DWException;

	@DWRequestMapping(path="/project/projectByCode",method=DWRequestMethod.POST)
	Project postProjectByCode(DataRequest request) throws DWException;

	@AllowAnonymous
	@DWRequestMapping(path="/project/projectByCode2",method=DWRequestMethod.GET)
	Project getProjectByCode2(String code, String authCode) throws DWException;

	/**
	 * Takes a project code and returns a MonitorRuleAdapter rather than a Project.
	 */
	@DWRequestMapping(path="/project/monitorConfig",method=DWRequestMethod.GET)
	MonitorRuleAdapter getMonitorConfig(String projectCode) throws DWException;

	@AllowAnonymous
	@DWRequestMapping(path="/project/projectByAuthorityPrefix",method=DWRequestMethod.GET)
	List<Project> getProjectByAuthorityPrefix(String authorityPrefix) throws DWException;

	@DWRequestMapping(path="/project/getCustBizProjectByApp",method=DWRequestMethod.GET)
	List<Project> getCustBizProjectByApp(String appCode) throws DWException;

	/**
	 * Both the app code and the group code are passed, and the result is a list of
	 * CustGroupSkipCondition.
	 */
	@DWRequestMapping(path="/project/getCustBizField",method=DWRequestMethod.GET)
	List<CustGroupSkipCondition> getCustBizField(String appCode, String groupCode) throws DWException;

	/**
	 * Returns a CustBizTaskConfigDTO, the same type it receives.
	 */
	@DWRequestMapping(path="/project/saveCustBizConfig",method=DWRequestMethod.POST)
	CustBizTaskConfigDTO saveCustBizConfig(CustBizTaskConfigDTO custDto) throws DWException;

}
