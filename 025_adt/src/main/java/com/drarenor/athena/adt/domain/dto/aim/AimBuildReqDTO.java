/*
 * Request object that gathers the snapshot, the signed-in user, the message helper, the user's
 * language and the question, chart, metric, dataset and analysis-step inputs for one build
 * request. Lombok generates the accessors, and the static factory fills only the user, snapshot,
 * message helper and language fields, so callers set the rest through setters.
 */
package com.drarenor.athena.adt.domain.dto.aim;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.domain.po.AgileDataLog;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class AimBuildReqDTO implements Serializable {
    private SnapData snapData;
    private String asaCode;
    private AuthoredUser authoredUser;
    private MessageUtil messageUtil;
    private String userLang;
    private String question;
    private String chartTitle;
    private String method;
    private List<Map<String, Object>> metricList;
    private List<Map<String, Object>> datasetList;
    private boolean undeletable;
    private String dataTipMessage;
    private String ruleId;
    private List<Map<String, Object>> stepFilterAnalysis;
    private List<Map<String, Object>> stepAnalysis;
    /**
     * Needs a non-null authoredUser and snapData, since their getters are called directly, and
     * needs userService to resolve the language from user ID, tenant ID and token.
     */
    public static AimBuildReqDTO builderAimReqDTO(AuthoredUser authoredUser,SnapData snapData,UserService userService, MessageUtil messageUtil) {
        AimBuildReqDTO aimBuildReqDTO = new AimBuildReqDTO();
        String userLastName = userService.getUserLangNameByUserId(authoredUser.getUserId(), authoredUser.getTenantId(), authoredUser.getToken());
        QueryWrapper<AgileDataLog> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", authoredUser.getUserId())
                .eq("user_name", authoredUser.getUserName())
                .eq("snapshot_id", snapData.getSnapshotId());
        aimBuildReqDTO.setUserLang(userLastName);
        aimBuildReqDTO.setMessageUtil(messageUtil);
        aimBuildReqDTO.setAuthoredUser(authoredUser);
        aimBuildReqDTO.setSnapData(snapData);
        // Fields not set here stay at Java defaults: null for the strings and lists, and false for
        // undeletable.
        return aimBuildReqDTO;
    }

}
