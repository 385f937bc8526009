package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import cn.hutool.core.util.ArrayUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.task.model.DomainSearchException;
import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchParameter;
import com.drarenor.athena.atmc.task.model.domain.search.DomainTypeEnum;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ProjectDomainWithBKSearcher extends DomainWithBKSearcher implements DomainSearcher {
	
	@Autowired
    private PtmService ptmService;

	@Autowired
	private ProjectHandleService projectHandleService;

	@Autowired
	private BpmTaskPinningUserService bpmTaskPinningUserService;

	@Autowired
    private UserService userService;

	@Autowired
	protected EocService eocService;
	
	@Override
	public String domainType() {
		return DomainTypeEnum.project.name();
	}

	@Override
	public List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data)
			throws DomainSearchException {
		//解析请求中的ES 倒排索引条件使用的bk
		List<DomainSearchBkFieldMapping> bkFieldMappings = parseDomainSearchBkFieldMapping(domainSearchParameter.getDomainSearch());
		//根据倒排索引条件查询项目
		List<Long> projectIds = searchDomainIdWithBK(user.getTenantId(),"task",bkFieldMappings,data);
		// An empty id list ends the search with an empty result, so no project fetch and no
		// permission exception can happen.
		if(CollectionUtils.isEmpty(projectIds)){
			return Lists.newArrayList();
		}
		// Every record fetched here goes to the permission filter, which returns at most one of
		// them.
		List<PtmProjectRecordBO> projectList = ptmService.getProjectRecordByProjectIdsV2(projectIds, false);

		//校验需要创建的任务看板是否需要权限
		projectList = filterProjectCard(user,projectList,domainSearchParameter.getDomainCode(),domainSearchParameter.getUnCheckPersonInCharge());
		return toDomain(projectList);
	}



	private List<DomainSearchBkFieldMapping> parseDomainSearchBkFieldMapping(DomainSearchParameter.DomainSearch domainSearch) {
		// When bkFieldMappings is absent the result is an empty list, never null. Otherwise the
		// raw value is serialized to JSON and read back, which turns untyped maps into
		// DomainSearchBkFieldMapping objects.
		return null != domainSearch.get("bkFieldMappings") ? JsonUtils.jsonToListObject(JsonUtils.objectToString(domainSearch.get("bkFieldMappings")),DomainSearchBkFieldMapping.class) : Lists.newArrayList();

	}

	/**
	 * 校验部分  任务看板的权限
	 */
	private List<PtmProjectRecordBO> filterProjectCard(AuthoredUser user,List<PtmProjectRecordBO> projectList,String targetProjectCardCode,Boolean unCheckPersonInCharge) {
		// Empty input returns an empty list before any permission check, so a search that matches
		// nothing never throws.
		if(CollectionUtils.isEmpty(projectList)){
			return Lists.newArrayList();
		}
		List<PtmProjectRecordBO> tmpProjectList = projectList;
		// A blank card code keeps every fetched project. Otherwise only projects whose definition
		// code equals it stay: code "A" over records coded A, B, A keeps two.
		if(StringUtils.isNotBlank(targetProjectCardCode)){
			tmpProjectList =tmpProjectList.stream().filter(projectRecord -> StringUtils.equals(targetProjectCardCode,projectRecord.getProjectDefCode())).collect(Collectors.toList());
		}
		// If the code filter removes everything, the caller gets an empty list rather than a
		// permission error.
		if(CollectionUtils.isEmpty(tmpProjectList)){
			return Lists.newArrayList();
		}

		//这里的projectList 应满足只有一条数据，多个的情况下取第一条
		tmpProjectList.sort((p1,p2)->p2.getCreatedTime().compareTo(p1.getCreateTime()));

		// ArrayUtil.firstNonNull skips leading null entries; only this one record is checked and
		// returned below.
		PtmProjectRecordBO projectRecord = ArrayUtil.firstNonNull(tmpProjectList.toArray(new PtmProjectRecordBO[]{}));

		// The checks run in order and the first that passes returns the record alone. This one
		// needs the same tenant and either unCheckPersonInCharge set to TRUE (null counts as
		// false) or the user being the person in charge. Example: tenant t1 on both sides, flag
		// null, person in charge u1, user u1 → passes.
		if (StringUtils.equals(projectRecord.getTenantId(),user.getTenantId()) && (Boolean.TRUE.equals(unCheckPersonInCharge) || StringUtils.equals(projectRecord.getPersonInCharge(),user.getUserId()))){
			return Collections.singletonList(projectRecord);
		}
		// Passes when the person in charge is among this user's proxy target users; this check and
		// the two below do not compare tenants.
		if(isProxyTargetTask(projectRecord.getPersonInCharge(),user)){
			return Collections.singletonList(projectRecord);
		}
		// Passes when a pinning record exists for this user, project card and tenant.
		if(isPinningTask(projectRecord.getProjectCardId(),user)){
			return Collections.singletonList(projectRecord);
		}
		// Last resort: the person in charge is an employee somewhere in the user's personnel
		// structure.
		if(isTeamPerson(projectRecord.getPersonInCharge(),user)){
			return Collections.singletonList(projectRecord);
		}
		// Reached only when all four checks fail. The caller gets a business exception here,
		// unlike the empty-list returns above.
		throw ErrorCodeEnum.ATMC_DOMAIN_NO_OPEN_PERMISSION.getBusinessException(ErrorTypeEnum.BUSINESS);
	}

	private List<DomainDTO> toDomain(List<PtmProjectRecordBO> projectList) {
		if(CollectionUtils.isEmpty(projectList)){
			return Lists.newArrayList();
		}
		// Each record becomes a DTO whose id is the project card id and whose code is the project
		// definition code.
		return projectList.stream()
				.map(project -> DomainDTO.builder()
						.domainId(project.getProjectCardId())
						.domainCode(project.getProjectDefCode())
						.domainType(DomainTypeEnum.project.name())
						.build()).collect(Collectors.toList());
	}

	private boolean isTeamPerson(String personInCharge, AuthoredUser user) {
		// The structure is fetched on every call; a null result or empty data means the person is
		// not a team member.
		PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(user);
		if (personnelStructureVO == null) {
			return false;
		}
		if (CollectionUtils.isEmpty(personnelStructureVO.getData())) {
			return false;
		}
		List<String> userIds = Lists.newArrayList();
		// The whole tree is flattened into the fresh userIds list of leaf employee ids.
		List<String> personList = getProjectDepartChildren(personnelStructureVO.getData(),userIds);
		if(CollectionUtils.isEmpty(personList)&&personList.contains(personInCharge)){
			return false;
		}
		// Membership alone decides the result: leaves u2 and u3 with person in charge u3 give
		// true.
		if(!personList.contains(personInCharge)){
			return false;
		}
		return true;
	}

	/**
	 * Depth-first walk. A node with children is descended and its own id is not collected; a leaf
	 * adds its userId only when its type equals the EMPLOYEE type. Ids accumulate into the passed
	 * list, which is returned: dept{dept{emp u1}, emp u2} yields [u1, u2].
	 */
	private List<String> getProjectDepartChildren(List<PersonnelStructureDTO> personnelStructureDTOS, List<String> userIds) {
		if(CollectionUtils.isEmpty(personnelStructureDTOS)){
			return userIds;
		}
		for(PersonnelStructureDTO personnelStructureDTO:personnelStructureDTOS){
			if(CollectionUtils.isEmpty(personnelStructureDTO.getChildren())){
				if(PersonnelStructureEnum.EMPLOYEE.getType().equals(personnelStructureDTO.getType())){
					userIds.add(personnelStructureDTO.getUserId());
				}
			}else {
				getProjectDepartChildren(personnelStructureDTO.getChildren(), userIds);
			}
		}
		return userIds;
	}

	private boolean isPinningTask(Long projectCardId,AuthoredUser user) {
		// True when the pinning service returns any record for the user id, the card id (given as
		// main task id) and the tenant.
		if(CollectionUtils.isEmpty(bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), projectCardId, user.getTenantId()))){
			return false;
		}
		return true;
	}

	private boolean isProxyTargetTask(String personInCharge,AuthoredUser user) {
		// Proxy targets are fetched with the user's id and token. Objects.equals lets a null
		// person match only a proxy entry whose user id is also null.
		List<ProxyUserResp> proxyUserRespList = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
		if(CollectionUtils.isEmpty(proxyUserRespList)){
			return false;
		}
		Optional<ProxyUserResp> proxyUserDTO = proxyUserRespList.stream()
				.filter(proxyUser -> Objects.equals(personInCharge, proxyUser.getUserId())).findFirst();
		if(!proxyUserDTO.isPresent()){
			return false;
		}
		return true;
	}

}
