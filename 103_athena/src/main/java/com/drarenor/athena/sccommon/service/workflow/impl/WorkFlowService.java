/*
 * Runs paged MongoDB queries over workflow instance records. The fields set on a WorkFlowQueryDto
 * become AND-ed criteria, results are sorted newest startTime first, and the total is counted with
 * the same filter. A separate count query gives the total, so callers can read getTotalPages and
 * walk the pages by pageNo.
 */
package com.drarenor.athena.sccommon.service.workflow.impl;

import com.drarenor.athena.sccommon.dao.WorkflowDao;
import com.drarenor.athena.sccommon.dto.WorkFlowQueryDto;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.workflow.IWorkFlowService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.stereotype.Service;

@Service
public class WorkFlowService extends AbstractService<WorkflowDao, WorkFlowModel> implements IWorkFlowService {

    /**
     * Field name used both for the optional time-range filter and for the descending sort.
     */
    private static final String START_TIME = "startTime";
    /**
     * Runs both the page query and the count query.
     */
    @Autowired
    private MongoTemplate template;

    /**
     * 按照条件分页查询
     */
    @Override
    public Page<WorkFlowModel> queryWorkFlowModels(WorkFlowQueryDto workFlowQueryDto) {
        Criteria criteria = buildQueryCondition(workFlowQueryDto);
        Query query = new Query(criteria);
        // 页码小于等于0时调整为第一页
        int pageNo = workFlowQueryDto.getPageNo() <= 0 ? 1 : workFlowQueryDto.getPageNo();
        // PageRequest pages are zero-based, so pageNo 3 with size 200 becomes page index 2 and
        // skips 400 records. A page size below 1 makes PageRequest throw.
        Pageable pageable = PageRequest.of(pageNo - 1, workFlowQueryDto.getPageSize());
        query.with(pageable);
        // Newest records come first, and this order applies before the skip and limit, so each
        // page is a slice of that ordering.
        query.with(Sort.by(Sort.Direction.DESC, START_TIME));
        List<WorkFlowModel> workFlowModels = template.find(query, WorkFlowModel.class);
        // The count runs the same filter without skip and limit, and its result is used as the
        // total given to getPage.
        long count = template.count(new Query(criteria), WorkFlowModel.class);
        // getPage can work out the total from a short first page without using the supplier, but
        // the count query above has already run by then.
        return PageableExecutionUtils.getPage(workFlowModels, pageable, () -> count);
    }

    /**
     * 构建查询条件
     */
    private Criteria buildQueryCondition(WorkFlowQueryDto workFlowQueryDto) {
        // With no fields set, this empty Criteria matches every record. Each field that is set
        // adds an equality test, AND-ed with the others.
        Criteria criteria = new Criteria();
        // isNotEmpty skips null and "", but a whitespace-only value is still used as a filter.
        if (StringUtils.isNotEmpty(workFlowQueryDto.getWid())) {
            criteria.and("wid").is(workFlowQueryDto.getWid());
        }
        if (StringUtils.isNotEmpty(workFlowQueryDto.getTenantId())) {
            criteria.and("tenantId").is(workFlowQueryDto.getTenantId());
        }
        if (StringUtils.isNotEmpty(workFlowQueryDto.getTemplateId())) {
            criteria.and("templateId").is(workFlowQueryDto.getTemplateId());
        }
        if (StringUtils.isNotEmpty(workFlowQueryDto.getEocCompanyId())) {
            criteria.and("eocCompanyId").is(workFlowQueryDto.getEocCompanyId());
        }
        if (StringUtils.isNotEmpty(workFlowQueryDto.getEocRegionId())) {
            criteria.and("eocRegionId").is(workFlowQueryDto.getEocRegionId());
        }
        if (StringUtils.isNotEmpty(workFlowQueryDto.getEocSiteId())) {
            criteria.and("eocSiteId").is(workFlowQueryDto.getEocSiteId());
        }
        // Both bounds are inclusive. With only one bound set, the range is open on the other side.
        if (workFlowQueryDto.getStartTime() != null && workFlowQueryDto.getEndTime() != null) {
            criteria.and(START_TIME).gte(workFlowQueryDto.getStartTime()).lte(workFlowQueryDto.getEndTime());
        } else if (workFlowQueryDto.getStartTime() != null) {
            criteria.and(START_TIME).gte(workFlowQueryDto.getStartTime());
        } else if (workFlowQueryDto.getEndTime() != null) {
            criteria.and(START_TIME).lte(workFlowQueryDto.getEndTime());
        }
        // A status of -1 or below means no status filter; 0 and above must match exactly.
        if(workFlowQueryDto.getStatus()>-1){
            criteria.and("status").is(workFlowQueryDto.getStatus());
        }
        return criteria;
    }
}
