/*
 * Exposes one POST handler that checks the project card id and otherwise hands the whole request
 * body to TaskPanelHandleService, wrapping the result with wrapperOk.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.task.service.TaskPanelHandleService;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v2/task/panel")
public class TaskPanelV2Controller {

    @Autowired
    private TaskPanelHandleService taskPanelHandleService;

    /**
     * 获取专案卡 数据来源 数据去向的关联的流程
     */
    @PostMapping("/getSourcesByMainTaskId")
    ResponseEntity<?> getSourcesByMainTaskId(@RequestBody SubProjectRequestV2DTO subProjectRequestV2DTO) {
        Long taskId = subProjectRequestV2DTO.getProjectCardId();
        // A null or zero projectCardId yields an ok response with a null body, so projectCardId=0
        // never reaches the service; other request fields are passed on to
        // getSourcesByMainTaskIdV2 without checks here.
        if(Objects.isNull(taskId)|| Objects.equals(taskId, 0L)){
            return ResponseEntityWrapper.wrapperOk(null);
        }
        return ResponseEntityWrapper.wrapperOk(taskPanelHandleService.getSourcesByMainTaskIdV2(subProjectRequestV2DTO));
    }


}
