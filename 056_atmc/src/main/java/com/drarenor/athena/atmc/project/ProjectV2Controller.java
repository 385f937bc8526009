/*
 * Serves the version-2 sub-project query: the POST body is bound to SubProjectRequestV2DTO and
 * passed with the signed-in user to SubProjectQueryService.getSubProjectV2, and the list of maps
 * it returns is wrapped by ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.project.service.SubProjectQueryService;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v2/project")
public class ProjectV2Controller {
   
    @Resource
    private SubProjectQueryService subProjectQueryService;

    /**
     * 获取子项目
     * @param user
     * @param subProjectRequest
     * @return
     */
    @PostMapping("/subproject")
    ResponseEntity<?> getSubProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    @RequestBody SubProjectRequestV2DTO subProjectRequest) {

        // Uses the V2 request type and service method, so the v1 and v2 sub-project endpoints can
        // change separately.
        List<HashMap<String, Object>> taskList = subProjectQueryService.getSubProjectV2(user, subProjectRequest);
        return ResponseEntityWrapper.wrapperOk(taskList);
    }
}
