/*
 * Provides test-only GET endpoints under /api/atmc/v1/test that seed and clear a fixed data set in
 * the PTM project card and backlog tables. The add endpoint inserts 10 project cards and gives
 * each one 10 backlogs linked by projectCardId. All rows use tenant test_del_tenant_id and project
 * code test_del_project_code. The two delete endpoints first select the matching project card ids
 * for that tenant and code. Each then times one of two clear methods on PtmProjectCardMapper with
 * a StopWatch and logs the elapsed milliseconds.
 */
package com.drarenor.athena.atmc.debug;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/test")
public class TestBacklogAndProjectController {

    private static final Logger log = LoggerFactory.getLogger(TestBacklogAndProjectController.class);

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @GetMapping("/backlog/project/add")
    ResponseEntity<?> insert() {
        // Every inserted row is also collected here, so the response echoes exactly what was
        // written.
        List<PtmProjectCard> ptmProjectCardList = new ArrayList<>();
        List<PtmBacklog> ptmBacklogList = new ArrayList<>();
        // Outer loop of 10 times inner loop of 10 gives 10 project cards and 100 backlogs per
        // call.
        for (int i = 0; i < 10; i++) {
            // This snowflake id is the card's id and is reused as projectCardId on each of its
            // backlogs, which ties the children to the card.
            long l = SnowflakeIdWorker.getInstance().newId();
            PtmProjectCard projectCard = PtmProjectCard.builder()
                    .id(l).projectCode("test_del_project_code").projectName("{\"zh_TW\":\"專案中控台\",\"en_US\":\"Project Center Console\",\"zh_CN\":\"项目中控台\"}")
                    .tenantId("test_del_tenant_id").tenantName("测试删除租户").personInCharge("pccTest001").personInChargeName("员工1")
                    .startTime(LocalDateTime.now()).endTime(LocalDateTime.now()).completedReport(true).state(1).readCount(0)
                    .favorite(0).engineType("TaskEngine")
                    .targetId("target_projectCenterConsole").targetName("{\"zh_TW\":\"發起專案\",\"en_US\":\"start project\",\"zh_CN\":\"发起项目\"}")
                    .name("").hide(1)
                    .build();
            // Rows are inserted one mapper call at a time, so one request performs 110 inserts.
            ptmProjectCardMapper.insert(projectCard);
            ptmProjectCardList.add(projectCard);
            for (int j = 0; j < 10; j++) {
                // All backlogs share fixed project, task, activity and work item ids; only
                // backlogId and projectCardId differ from one backlog to the next.
                PtmBacklog backlog = PtmBacklog.builder()
                        .backlogId(SnowflakeIdWorker.getInstance().newId()).tenantId("test_del_tenant_id").tenantName("测试删除租户").targetTenantId("test_del_tenant_id")
                        .projectCardId(l).projectId(496544957087936L).taskId(496544963018944L).activityId(496544963018944L).workItemId(496544963018944L)
                        .performerId("qcuser001").performerName("测试租户").closed(false).planEndTime(LocalDateTime.now())
                        .taskDefCode("Mf674_1589_task_0002").taskDefName("{\"zh_TW\":\"SZ單頭單身任務\",\"en_US\":\"SZ单头单身任务\",\"zh_CN\":\"SZ单头单身任务\"}")
                        .taskName("{\"zh_TW\":\"SZ單頭單身任務\",\"en_US\":\"SZ单头单身任务\",\"zh_CN\":\"SZ单头单身任务\"}")
                        .createTime(LocalDateTime.now()).closedTime(LocalDateTime.now()).type(1).merge(false).hide(1).approvalState("1")
                        .build();
                ptmBacklogMapper.insert(backlog);
                ptmBacklogList.add(backlog);
            }
        }
        // The response holds both lists, under the keys backlog and projectCard.
        Map<String, Object> result = new HashMap<>();
        result.put("backlog", ptmBacklogList);
        result.put("projectCard", ptmProjectCardList);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping("/backlog/project/del/old")
    ResponseEntity<?> delOld() {
        // Ids are selected before the clear call so the response can report which project cards
        // were targeted; this select is outside the timed section.
        List<Long> projectList = ptmProjectCardMapper.selectPtmProjectBacklogCompletelyOld("test_del_tenant_id", Collections.singletonList("test_del_project_code"));

        StopWatch stopWatch = new StopWatch();
        // Only the clear call sits between start and stop, so the logged time excludes the select
        // and the building of the response.
        stopWatch.start("delOld");
        ptmProjectCardMapper.clearPtmProjectBacklogCompletelyOld("test_del_tenant_id", Collections.singletonList("test_del_project_code"));
        stopWatch.stop();
        log.info("delOld:" + stopWatch.getLastTaskTimeMillis() + "ms");

        Map<String, Object> result = new HashMap<>();
        // The HashSet collapses repeated ids from the select into one entry each.
        result.put("projectCardId", new HashSet<>(projectList));
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping("/backlog/project/del/new")
    ResponseEntity<?> delNew() {
        // Same flow as delOld but with the select and clear methods without the Old suffix, so the
        // two logged timings refer to the same test tenant and project code.
        List<Long> projectList = ptmProjectCardMapper.selectPtmProjectBacklogCompletely("test_del_tenant_id", Collections.singletonList("test_del_project_code"));

        StopWatch stopWatch = new StopWatch();
        stopWatch.start("delNew");
        ptmProjectCardMapper.clearPtmProjectBacklogCompletely("test_del_tenant_id", Collections.singletonList("test_del_project_code"));
        stopWatch.stop();
        log.info("delNew:" + stopWatch.getLastTaskTimeMillis() + "ms");

        Map<String, Object> result = new HashMap<>();
        result.put("projectCardId", new HashSet<>(projectList));
        return ResponseEntityWrapper.wrapperOk(result);
    }
}
