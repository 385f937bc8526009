/*
 * Hands a backlog item over to a new performer by reusing the reassign flow. noticeBusiness loads
 * the workitem by the backlog id, then loads the task and activity tied to that workitem. It looks
 * up the new performer's main department through the inherited eocService. It then passes all of
 * these to BpmReassignHandleService.executeActions with execute type 2. A failure in that call is
 * logged as a warning and not rethrown.
 */
package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.reassign.model.ExecuteActionDTO;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 内部任务交接服务类
 */
@Service
public class BpmHandoverHandleService extends HandoverHandleParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmHandoverHandleService.class);

    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Override
    public void noticeBusiness(AuthoredUser user, BatchHandoverUserRequestDTO data, Long backlogId) {
        // backlogId is used directly as the workitem's primary key. The id must match an existing
        // workitem, because getId() is called on the result right away.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backlogId);
        Task task = this.taskMapper.selectPartialByWorkitemSqlId(workitem.getId());
        BpmActivity activity = this.bpmActivityMapper.selectByWorkItemId(workitem.getId());

        // An empty string is kept when no employee is found or none of its departments is marked
        // main. It is still passed on as newDeptId.
        String newDeptId = "";

        EocEmployeeDTO eocEmployeeDTO = eocService.getEmployeeByUserId(data.getNewPerformerId());
        if (eocEmployeeDTO != null) {
            // The first department whose main flag is true wins. For example, depts [A false, B
            // true, C true] gives B.
            Optional<EocEmployeeDTO.EocEmployeeDepartDTO> employeeDepart = eocEmployeeDTO.getDepts().stream().filter(employ -> employ.getMainDept()).findFirst();
            if (employeeDepart.isPresent()) {
                newDeptId = employeeDepart.get().getId();
            }
        }
        //直接执行原来现有的转派流程
        try {
            bpmReassignHandleService.executeActions(
                    ExecuteActionDTO.builder()
                            .executeType(2).activity(activity)
                            .workitem(workitem)
                            .user(user).backlogId(backlogId)
                            .task(task)
                            .newPerformerId(data.getNewPerformerId())
                            .newDeptId(newDeptId).build());
        } catch (Exception e) {
            // Only the exception message is logged, and noticeBusiness returns normally, so its
            // caller cannot tell whether the reassignment succeeded.
            log.warn("通知应用操作失败:{}",e.getMessage());
        }
    }
}
