/*
 * Exposes POST repair endpoints under /api/atmc/v1/data. Each endpoint checks the request fields
 * and then delegates to RepairProjectAndBacklogService. The two force-close handlers first ask
 * PtmService to close the card remotely. They then write the project card id, and each child
 * project card id, from PTM's reply into the same request object and close each card locally in
 * turn. Both force-close handlers copy the MDC PtxId into a response header. Missing fields raise
 * a BusinessException; otherwise each handler returns ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.debug;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.debug.impl.RepairProjectAndBacklogService;
import com.drarenor.athena.atmc.debug.repair.RepairBacklogReq;
import com.drarenor.athena.atmc.debug.repair.RepairProjectAndBacklogReq;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RestController
@RequestMapping("/api/atmc/v1/data")
public class RepairProjectAndBacklogController {

    private static final Logger log = LoggerFactory.getLogger(RepairProjectAndBacklogController.class);


    @Autowired
    private RepairProjectAndBacklogService repairProjectAndBacklogService;

    @Autowired
    private PtmService ptmService;

    /**
     * The body is logged as JSON and passed whole to the service's repair; this handler checks no
     * fields itself.
     */
    @PostMapping("/expire/recover")
    public ResponseEntity repair(@RequestBody RepairProjectAndBacklogReq req ){
        log.info("开始修复-应用授权到期：{}"+ JsonUtils.objectToString(req));
        repairProjectAndBacklogService.repair(req);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 任务卡强制关闭 + 子项目卡强制关闭
     */
    @PostMapping("/taskcard/forceclose")
    public ResponseEntity taskcardForceclose(@RequestBody RepairProjectAndBacklogReq req ){
        ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse()
                .setHeader("PtxId", MDC.get("PtxId"));
        log.info("开始修复-关闭任务卡：{}"+ JsonUtils.objectToString(req));
        // A backlog id and a non-empty tenant id are both required; if either is missing, PTM is
        // never called.
        if(req.getBackLogId()==null || StringUtils.isEmpty(req.getTenantId())){
            throw BusinessException.create("参数不能为空");
        }
        Map<String,Object> param = new HashMap<>();
        param.put("tenantId",req.getTenantId());
        param.put("backLogId",req.getBackLogId());

        // PTM is called before any local change, so an exception here stops the handler before any
        // local close runs.
        Map result = ptmService.taskcardForceclose(param);
        //关闭任务卡
        req.setProjectCardId(MapUtils.getLong(result,"projectCardId"));
        // req now carries the project card id read from PTM's reply, which is null if the key is
        // absent, so the local close targets the card PTM reported.
        repairProjectAndBacklogService.taskcardForceclose(req);
        //关闭子项目卡
        List<Long> childProjectCardIds = (List<Long>) MapUtils.getObject(result, "childProjectCardIds", new ArrayList<>());
        // A reply without childProjectCardIds yields an empty list and the loop does nothing. Each
        // child reuses the same req with its project card id overwritten, so after the loop req
        // holds the last child's id.
        for (Long childProjectCardId : childProjectCardIds) {
            req.setProjectCardId(childProjectCardId);
            repairProjectAndBacklogService.projectcardForceclose(req);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 项目卡强制关闭 + 子项目卡强制关闭
     */
    @PostMapping("/projectcard/forceclose")
    public ResponseEntity projectcardForceclose(@RequestBody RepairProjectAndBacklogReq req ){
        ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse()
                .setHeader("PtxId", MDC.get("PtxId"));
        log.info("开始修复-关闭项目卡：{}"+ JsonUtils.objectToString(req));
        if(req.getProjectCardId()==null || StringUtils.isEmpty(req.getTenantId())){
            throw BusinessException.create("参数不能为空");
        }
        Map<String,Object> param = new HashMap<>();
        param.put("tenantId",req.getTenantId());
        param.put("projectCardId",req.getProjectCardId());

        // Unlike the task-card path, the parent card id comes from the request itself, and PTM's
        // reply is used only for the child ids.
        Map result = ptmService.projectcardForceclose(param);
        //关闭项目卡
        repairProjectAndBacklogService.projectcardForceclose(req);
        //关闭子项目卡
        List<Long> childProjectCardIds = (List<Long>) MapUtils.getObject(result, "childProjectCardIds", new ArrayList<>());
        // Same pattern as in taskcardForceclose: req's project card id is replaced by each child
        // id in turn before each local close.
        for (Long childProjectCardId : childProjectCardIds) {
            req.setProjectCardId(childProjectCardId);
            repairProjectAndBacklogService.projectcardForceclose(req);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/taskcard/update")
    public ResponseEntity update(@RequestBody RepairBacklogReq req){
        log.info("开始修复-外部供应商卡：{}"+ JsonUtils.objectToString(req));
        // Backlog id, target tenant id, performer id and performer name must all be present and
        // non-empty before the service update runs.
        if(req.getBacklogId()==null || StringUtils.isEmpty(req.getTargetTenantId())
                || StringUtils.isEmpty(req.getPerformerId()) || StringUtils.isEmpty(req.getPerformerName())){
            throw BusinessException.create("参数不能为空");
        }
        repairProjectAndBacklogService.update(req);
        return ResponseEntityWrapper.wrapperOk();
    }

}
