/*
 * Resolves task domains from business-key values. The data map is copied and passed to the
 * inherited searchDomainIdWithBK against "workitem" to get work item ids, and their records are
 * fetched from PtmService. Each record is kept if the user is its performer in the same tenant, a
 * proxy for the performer, has a pinning record on its project card, or has the performer in their
 * personnel structure. If no record passes, a business exception is thrown. The kept records'
 * backlog ids are looked up, and each backlog item becomes a DomainDTO of type task, so several
 * results can come back.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class TaskDomainWithBKSearcher extends DomainWithBKSearcher implements DomainSearcher {
	
	@Autowired
    private PtmService ptmService;
	
	@Autowired
	private ProjectHandleService projectHandleService;

	@Autowired
	private BpmTaskPinningUserService bpmTaskPinningUserService;

	@Autowired
	protected EocService eocService;

	@Override
	public String domainType() {
		return DomainTypeEnum.task.name();
	}

	@Override
	public List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data)
			throws DomainSearchException {
		// The three-argument searchDomainIdWithBK receives a LinkedHashMap copy, which iterates in
		// the same order as data.
		LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>(data);
		List<Long> taskIds = searchDomainIdWithBK(user.getTenantId(),"workitem",linkedHashMap);
		// No matched ids means an empty result, with no record fetch and no permission exception.
		if(CollectionUtils.isEmpty(taskIds)){
			return Lists.newArrayList();
		}
		//有可能指定的bk搜索出来是一个主任务卡，对应会有一组任务卡
		List<PtmWorkItemRecordBO> taskList = ptmService.getWorkItemRecordByWorkItemIds(taskIds);
		//现在没有项目任务或独立任务的标识，还是需要通过bklogitem
		List<PtmWorkItemRecordBO> ptmWorkItemRecordBOS = filterTaskCard(user,taskList);
		return toDomain(ptmWorkItemRecordBOS);
		
	}

	private List<PtmWorkItemRecordBO> filterTaskCard(AuthoredUser user, List<PtmWorkItemRecordBO> ptmBacklogItemDtoList) {
		// Ids that matched but returned no records give an empty list without a permission error.
		if (CollectionUtils.isEmpty(ptmBacklogItemDtoList)) {
			return Lists.newArrayList();
		}
		List<PtmWorkItemRecordBO> result = Lists.newArrayList();
		// Each record is checked on its own. The continue after each add keeps a record from being
		// added twice. The proxy, pinning and team checks call services again for every record.
		for(PtmWorkItemRecordBO ptmWorkItemRecordBO: ptmBacklogItemDtoList){
			// Direct access needs both the performer id and the tenant to match the user's.
			if (StringUtils.equals(ptmWorkItemRecordBO.getPerformerId(),user.getUserId()) && StringUtils.equals(ptmWorkItemRecordBO.getTenantId(),user.getTenantId())){
				result.add(ptmWorkItemRecordBO);
				continue;
			}
			if(isProxyTargetTask(ptmWorkItemRecordBO.getPerformerId(),user)){
				result.add(ptmWorkItemRecordBO);
				continue;
			}
			// Pinning is checked against the record's project card id, not its own work item id.
			if(isPinningTask(ptmWorkItemRecordBO.getProjectCardId(),user)){
				result.add(ptmWorkItemRecordBO);
				continue;
			}
			// Team membership is checked against the performer, fetching the personnel structure
			// again for this record.
			if(isTeamPerson(ptmWorkItemRecordBO.getPerformerId(),user)){
				result.add(ptmWorkItemRecordBO);
			}			
		}
		result.sort((p1,p2)->p2.getCreatedTime().compareTo(p1.getCreateTime()));
		// All records were rejected: the user, the tenant and the full input list are logged
		// before the exception is thrown.
		if(org.apache.commons.collections4.CollectionUtils.isEmpty(result)){
			log.info("filterTaskCard,userId:{},tenantId:{},ptmBacklogItemDtoList:{}",user.getUserId(),user.getTenantId(), JsonUtils.objectToString(ptmBacklogItemDtoList));
			throw ErrorCodeEnum.ATMC_DOMAIN_NO_OPEN_TASK_PERMISSION.getBusinessException(ErrorTypeEnum.BUSINESS);
		}
		return result;
	}

	private List<DomainDTO> toDomain(List<PtmWorkItemRecordBO> ptmWorkItemRecordBOList) {
		if(CollectionUtils.isEmpty(ptmWorkItemRecordBOList)){
			return Lists.newArrayList();
		}
		// Backlog ids follow the order of the filtered records, and duplicates are passed along as
		// they are.
		List<Long> backlogIds = ptmWorkItemRecordBOList.stream().map(PtmWorkItemRecordBO::getBacklogId).collect(Collectors.toList());
		// The DTOs are built from this backlog list, not from the work items, so their count and
		// order follow what getBacklogByBacklogIds returns.
		List<PtmBacklogItemBO> ptmBacklogItemBOList = ptmService.getBacklogByBacklogIds(backlogIds);

		return ptmBacklogItemBOList.stream()
						.map(item -> {
						// The domain id is the backlog id and the code is the task definition
						// code.
						return DomainDTO.builder()
							.domainId(item.getBacklogId())
							.domainCode(item.getTaskDefCode())
							.domainType(DomainTypeEnum.task.name())
							.build();})
			.collect(Collectors.toList());

	}

	private boolean isTeamPerson(String personInCharge, AuthoredUser user) {
		// A null structure or empty data means the performer is not counted as a team member.
		PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(user);
		if (personnelStructureVO == null) {
			return false;
		}
		if (CollectionUtils.isEmpty(personnelStructureVO.getData())) {
			return false;
		}
		List<String> userIds = Lists.newArrayList();
		List<String> personList = getProjectDepartChildren(personnelStructureVO.getData(),userIds);
		// Only the contains test below decides the outcome.
		if(CollectionUtils.isEmpty(personList)&&personList.contains(personInCharge)){
			return false;
		}
		if(!personList.contains(personInCharge)){
			return false;
		}
		return true;
	}

	/**
	 * Walks the tree depth-first and collects leaf nodes of EMPLOYEE type into userIds. Parent
	 * nodes are only descended, so a department's own id is never added.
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
		// Any pinning record for the user, the card id and the tenant counts as access.
		if(CollectionUtils.isEmpty(bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), projectCardId, user.getTenantId()))){
			return false;
		}
		return true;
	}

	private boolean isProxyTargetTask(String personInCharge,AuthoredUser user) {
		// True when any of the user's proxy targets has the given performer id; an empty or
		// missing proxy list gives false.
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
