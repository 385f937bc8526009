/*
 * Contract for paged, filtered reads of workflow instance records, which adds one query method to
 * the generic IBaseService operations over WorkFlowModel.
 */
package com.drarenor.athena.sccommon.service.workflow;

import com.drarenor.athena.sccommon.dto.WorkFlowQueryDto;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.mongo.IBaseService;

import org.springframework.data.domain.Page;

public interface IWorkFlowService extends IBaseService<WorkFlowModel> {

    /**
     * 按照条件分页查询
     */
    Page<WorkFlowModel> queryWorkFlowModels(WorkFlowQueryDto workFlowQueryDto);
}
