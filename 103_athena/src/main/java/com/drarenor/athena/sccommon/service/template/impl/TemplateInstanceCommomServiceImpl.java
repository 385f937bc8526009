/*
 * Decides whether a template still has a running instance by paging through stored OPEN instance
 * records from IWorkFlowService and asking Cadence about each record's execution. The two public
 * isExistsRunning overloads differ only in their filters. One narrows the records by tenant,
 * template and the eoc company, site and region ids. The other narrows by tenant and template
 * only, but also requires the execution to be on a given task list. Both read 200 records per
 * page, check page 1 and then pages 2 to the last, and return true at the first open execution
 * found.
 */
package com.drarenor.athena.sccommon.service.template.impl;

import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.constant.ErrorCodeEnum;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.dto.WorkFlowQueryDto;
import com.drarenor.athena.sccommon.exception.ScTemplateInstanceException;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.template.ITemplateInstanceCommomService;
import com.drarenor.athena.sccommon.service.workflow.IWorkFlowService;
import com.uber.cadence.DescribeWorkflowExecutionRequest;
import com.uber.cadence.DescribeWorkflowExecutionResponse;
import com.uber.cadence.EntityNotExistsError;
import com.uber.cadence.WorkflowExecution;
import com.uber.cadence.WorkflowExecutionCloseStatus;
import com.uber.cadence.client.WorkflowClient;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
public class TemplateInstanceCommomServiceImpl implements ITemplateInstanceCommomService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateInstanceCommomServiceImpl.class);

    /**
     * Source of the paged, filtered instance records that both public checks read.
     */
    @Autowired
    private IWorkFlowService workFlowService;

    /**
     * 查询ees的company、site、region下模版是否存在运行中的实例
     */
    @Override
    public boolean isExistsRunning(String tenantId,String serviceComposerId, Map<String,Object> eocMap, WorkflowClient client) {
        // Builds one query DTO and reuses it for every page, changing only pageNo, so all pages
        // share the same filters.
        WorkFlowQueryDto workFlowQueryDto=new WorkFlowQueryDto();
        workFlowQueryDto.setPageSize(200); // 分页每页查 200个
        workFlowQueryDto.setTenantId(tenantId);
        workFlowQueryDto.setTemplateId(serviceComposerId);
        // A missing key, or a null map, gives null here, and buildQueryCondition then leaves that
        // level out of the filter.
        workFlowQueryDto.setEocCompanyId(MapUtils.getString(eocMap,"eoc_company_id"));
        workFlowQueryDto.setEocSiteId(MapUtils.getString(eocMap,"eoc_site_id"));
        workFlowQueryDto.setEocRegionId(MapUtils.getString(eocMap,"eoc_region_id"));
        // This only pre-filters on the stored status; each matching record is still checked live
        // against Cadence before it counts as running.
        workFlowQueryDto.setStatus(InstanceStatusEnum.OPEN.getValue());

        try {
            // Any failure here, including the query error thrown by the per-page check, is logged
            // and passed on to the caller.
            Page<WorkFlowModel> workFlowModels = workFlowService.queryWorkFlowModels(workFlowQueryDto);
            // No matching record at all means no Cadence call is made.
            if(workFlowModels.getTotalElements()==0){
                LOGGER.info("没有查到模板实例,tenantId={},serviceComposerId={},eocMap={}",
                        tenantId,serviceComposerId,eocMap);
                return false;
            }
            // 分页查询 查到数据再去遍历wid ，查询是否业务处理中
            if(isExistsRunning(workFlowModels, null ,client)){
                return true;
            }

            // 根据页码从2开始遍历
            long page = workFlowModels.getTotalPages();
            if(page==1){
                return false;
            }
            for (int i=2;i<=page;i++){
                workFlowQueryDto.setPageNo(i);
                workFlowModels = workFlowService.queryWorkFlowModels(workFlowQueryDto);
                if(isExistsRunning(workFlowModels ,null,client)){
                    return true;
                }
            }
        }catch (Exception e){
            LOGGER.error("ITemplateInstanceCommomService.isExistsRunning error",e);
            throw e;
        }

        return false;
    }

    /**
     * 查询模版在指定taskList下是否存在运行中的实例
     */
    @Override
    public boolean isExistsRunning(String tenantId,String templateId, String taskList, WorkflowClient client) {
        // Like the eoc variant, errors here reach the caller.
        WorkFlowQueryDto workFlowQueryDto=new WorkFlowQueryDto();
        workFlowQueryDto.setPageSize(200); // 分页每页查 200个
        workFlowQueryDto.setTenantId(tenantId);
        // No eoc ids are set here, so records from any company, site or region match; only tenant,
        // template and status narrow the query.
        workFlowQueryDto.setTemplateId(templateId);
        workFlowQueryDto.setStatus(InstanceStatusEnum.OPEN.getValue());
        Page<WorkFlowModel> workFlowModels = workFlowService.queryWorkFlowModels(workFlowQueryDto);
        if(workFlowModels.getTotalElements()==0){
            return false;
        }
        // 分页查询 查到数据再去遍历wid ，查询是否业务处理中
        if(isExistsRunning(workFlowModels, taskList, client)){
            return true;
        }
        // 根据页码从2开始遍历
        long page = workFlowModels.getTotalPages();
        if(page==1){
            return false;
        }
        for (int i=2;i<=page;i++){
            workFlowQueryDto.setPageNo(i);
            workFlowModels = workFlowService.queryWorkFlowModels(workFlowQueryDto);
            if(isExistsRunning(workFlowModels ,taskList,client)){
                return true;
            }
        }
        return false;
    }

    /**
     * Describes the execution of each record on the page, and findAny stops at the first one that
     * is open. Records with a blank wid are skipped. An execution Cadence reports as missing
     * counts as not running. Any other Thrift error aborts the whole check.
     */
    private boolean isExistsRunning(Page<WorkFlowModel> workFlowModels,String taskList, WorkflowClient client) {
        Optional<WorkFlowModel> workFlowModelOptional = workFlowModels.stream().filter(workFlowModel -> {
            String wid = workFlowModel.getWid();
            String rid = workFlowModel.getRid();
            if (StringUtils.isBlank(wid)) {
                LOGGER.info("查询的实例的wid为空");
                return false;
            }
            try {
                // Every lookup uses ConfigConstant.DEFAULT_DOMAIN, whatever tenant or template the
                // record belongs to.
                if (isOpening(ConfigConstant.DEFAULT_DOMAIN, wid, rid,taskList, client)) {
                    return true;
                }
                return false;
            } catch (EntityNotExistsError e) {// 实例不存在视为未运行
                LOGGER.warn("查询的实例不存在: wid={},rid={}", wid, rid);
                return false;
            } catch (TException e) {
                LOGGER.error("查询服务编排实例是否关闭状态失败", e);
                // One failed lookup ends the scan with an exception instead of treating that
                // record as not running.
                throw new ScTemplateInstanceException(ErrorCodeEnum.INSTANCE_QUERY_ERROR, "查询服务编排实例是否关闭状态失败", wid, rid, e.getCause());
            }
        }).findAny();
        return workFlowModelOptional.isPresent();
    }

    /**
     * Sends one DescribeWorkflowExecution call for the given workflow id and run id, and treats
     * the execution as open when it has no close status.
     */
    private boolean isOpening(String domain, String wid, String rid,String taskList, WorkflowClient client) throws TException {
        DescribeWorkflowExecutionRequest describeWorkflowExecutionRequest = new DescribeWorkflowExecutionRequest();
        describeWorkflowExecutionRequest.setDomain(domain);
        describeWorkflowExecutionRequest.setExecution(new WorkflowExecution().setWorkflowId(wid).setRunId(rid));
        DescribeWorkflowExecutionResponse response = client.getService().DescribeWorkflowExecution(describeWorkflowExecutionRequest);
        WorkflowExecutionCloseStatus closeStatus = response.getWorkflowExecutionInfo().getCloseStatus();
        // With a task list given, an open execution must also be on that task list. Without one,
        // the close status alone decides.
        if (taskList != null) {
            return closeStatus == null && response.getWorkflowExecutionInfo().getTaskList().equals(taskList);
        } else {
            return closeStatus == null;
        }
    }
}
