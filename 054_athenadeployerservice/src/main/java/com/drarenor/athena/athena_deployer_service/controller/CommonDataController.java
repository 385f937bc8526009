/*
 * Exposes the common-data operations of CommonDataService over HTTP under /commonData. Each
 * handler passes its request body, or the deployVersion query parameter, unchanged to the service
 * method of the same name and wraps the outcome in a ResultBean. Queries return the service's list
 * of Relation or Cql objects as the success payload. Deletes, version updates and the metadata
 * sync return an empty success. Every handler catches any Exception, logs it with a message naming
 * the operation, and answers with ResultBean.fail(-1, message), so service errors reach the caller
 * as a result body rather than as a propagated exception.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Relation;
import com.drarenor.athena.athena_deployer_service.domain.param.Application2CommonRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;
import com.drarenor.athena.athena_deployer_service.service.deploy.CommonDataService;
import com.drarenor.athena.base.ResultBean;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/commonData")
public class CommonDataController {

    /**
     * Field-injected by Spring, and the only collaborator every handler delegates to, so the
     * controller keeps no state of its own between requests.
     */
    @Autowired
    private CommonDataService commonDataService;

    @PostMapping(value = "/findApplication2CommonRelations")
    public ResultBean<?> findApplication2CommonRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        // The parameter object goes to the service unchanged; the controller reads none of its
        // fields, so any filtering or validation happens in the service.
        try {
            List<Relation> relations = commonDataService.findApplication2CommonRelations(findApplication2CommonParam);
            return ResultBean.success(relations);
        } catch (Exception e) {
            log.error("查询所有应用与common的relation失败:", e);
            // Code -1 marks failure in every handler here; the message is the raw exception text,
            // which is null when the exception was created without one.
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/findSpecialApplication2CommonRelations")
    public ResultBean<?> findSpecialApplication2CommonRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        // Takes the same body type as the all-applications query but calls the special variant,
        // which the log message describes as querying relations of specified applications with
        // common.
        try {
            List<Relation> relations = commonDataService.findSpecialApplication2CommonRelations(findApplication2CommonParam);
            return ResultBean.success(relations);
        } catch (Exception e) {
            log.error("查询指定应用与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    @PostMapping(value = "/deleteApplication2CommonRelations")
    public ResultBean<?> deleteApplication2CommonRelations(@RequestBody Application2CommonRelationParam application2CommonRelationParam) {
        try {
            commonDataService.deleteApplication2CommonRelations(application2CommonRelationParam);
            // An empty success is returned only when the service call completes without throwing;
            // otherwise the catch below produces the -1 result.
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除应用与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/deleteSpecialApplication2CommonRelations")
    public ResultBean<?> deleteSpecialApplication2CommonRelations(@RequestBody Application2CommonRelationParam application2CommonRelationParam) {
        try {
            commonDataService.deleteSpecialApplication2CommonRelations(application2CommonRelationParam);
            return ResultBean.success();
        } catch (Exception e) {
            // The log text matches the non-special delete above, so only the stack trace tells the
            // two endpoints apart in the logs.
            log.error("删除应用与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/updateVersion")
    public ResultBean<?> updateVersion(@RequestBody UpdateVersionParam updateVersionParam) {
        try {
            commonDataService.updateVersion(updateVersionParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("更新common版本失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/getUpdateVersionCqlList")
    public ResultBean<?> getUpdateVersionCqlList(@RequestBody UpdateVersionParam updateVersionParam) {
        try {
            // Takes the same UpdateVersionParam as /updateVersion, but returns the service's Cql
            // list as the payload instead of an empty success.
            List<Cql> cqlList = commonDataService.getUpdateVersionCqlList(updateVersionParam);
            return ResultBean.success(cqlList);
        } catch (Exception e) {
            log.error("获取cql失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }


    /**
     * The only GET handler here. deployVersion comes from the query string and is required, so
     * Spring rejects a request without it before this method runs and before the try block can
     * catch anything.
     */
    @GetMapping(value = "syncEspMetaData")
    public ResultBean<?> syncEspMetaData(@RequestParam String deployVersion) {
        try {
            commonDataService.syncEspMetaData(deployVersion);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("ESP元数据同步失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/findApp2OtherAppRelations")
    public ResultBean<?> findApp2OtherAppRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        try {
            // The log message describes relations between applications other than the one being
            // published and that application or espCommon.
            List<Relation> relations = commonDataService.findApp2OtherAppRelations(findApplication2CommonParam);
            return ResultBean.success(relations);
        } catch (Exception e) {
            log.error("查询所有非当前发布应用与当前发布应用/espCommon的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/findSpecialApp2OtherCommonAppRelations")
    public ResultBean<?> findSpecialApp2OtherCommonAppRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        try {
            List<Relation> relations = commonDataService.findSpecialApp2OtherCommonAppRelations(findApplication2CommonParam);
            return ResultBean.success(relations);
        } catch (Exception e) {
            log.error("查询指定应用与所有公共类型应用/espCommon的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    @PostMapping(value = "/deleteCommonApp2OtherAppRelations")
    public ResultBean<?> deleteCommonApp2OtherAppRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        try {
            // The log message describes deleting relations between specified common-type
            // applications and other applications.
            commonDataService.deleteCommonApp2OtherAppRelations(findApplication2CommonParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除除指定公共类型应用与其他应用之间的关系失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/deleteSpecialApp2CommonAppRelations")
    public ResultBean<?> deleteSpecialApp2CommonAppRelations(@RequestBody Application2CommonRelationParam findApplication2CommonParam) {
        try {
            commonDataService.deleteSpecialApp2CommonAppRelations(findApplication2CommonParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("删除指定应用和其他公共类型应用之间的关系失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
