/*
 * REST endpoints under /api/atmc/v1/semc, each delegating to SemcService and wrapping its answer
 * with ResponseEntityWrapper.wrapperOk. The backlog-quantity POST converts the request body
 * through the assembler, attaches the caller taken from a request attribute, and returns the
 * service's list of group DTOs. The two GET endpoints return the group rules and the rule options
 * for one group code.
 */
package com.drarenor.athena.atmc.semc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.semc.assembler.BacklogQuantityAssembler;
import com.drarenor.athena.atmc.semc.dto.BacklogQuantityDTO;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.req.BacklogQuantityReq;
import com.drarenor.athena.atmc.semc.service.SemcService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 待办数量及分组规则
 */
@RestController
@RequestMapping("/api/atmc/v1/semc")
public class SemcController {
    private static final Logger log = LoggerFactory.getLogger(SemcController.class);

    @Autowired
    private SemcService semcService;

    /**
     * 待办数量
     */
    @PostMapping("/backlogQuantity")
    ResponseEntity<?> backlogQuantity(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody BacklogQuantityReq req) {
        //入参转换
        BacklogQuantityDTO backlogQuantityDTO = BacklogQuantityAssembler.INSTANCE.convert2DTO(req);
        // The user attribute is optional (required = false), so it may be null here. It is set
        // after conversion because it comes from the request attribute, not from the body.
        backlogQuantityDTO.setUser(user);
        //待办数量
        List<SemcGroupDTO> semcGroupDTOS = semcService.backlogQuantity(backlogQuantityDTO);
        return ResponseEntityWrapper.wrapperOk(semcGroupDTOS);
    }


    /**
     * 分组规则
     */
    @GetMapping("/groupRule")
    ResponseEntity<?> getGroupRule() {
        return ResponseEntityWrapper.wrapperOk(semcService.getGroupRule());
    }

    /**
     * 查看组下的规则
     *
     * @param groupCode 组code
     */
    @GetMapping("/groupRuleOptions")
    ResponseEntity<?> getGroupRuleOptions(@RequestParam String groupCode) {
        // groupCode is a required query parameter, so Spring rejects a request without it before
        // this method runs.
        return ResponseEntityWrapper.wrapperOk(semcService.groupRuleOptions(groupCode));
    }
}
