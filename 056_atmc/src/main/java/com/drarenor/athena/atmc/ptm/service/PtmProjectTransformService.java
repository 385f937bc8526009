/*
 * Declares the operations on PTM project cards: querying cards by task name, favourite ids or
 * pinned ids, renaming in bulk, closing, building task-engine panel data, converting a stored card
 * for MQTT and attaching item lists to cards. The interface holds no state, and all behaviour
 * belongs to implementations.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;

import java.util.List;
import java.util.Map;

public interface PtmProjectTransformService {
    List<ProjectCardDTO> queryProjectCardList(String taskName);

    /**
     * This overloads the String version above, so a bare null argument is ambiguous and needs a
     * cast.
     */
    List<ProjectCardDTO> queryProjectCardList(List<String> favoriteProjectCardIds);

    List<ProjectCardDTO> queryPinningProjectCardById(List<Long> pinningProjectIds);

    /**
     * The raw Map carries no key typing, so callers must supply the keys the implementation reads.
     */
    int batchUpdateAllProjectNameAndTime(Map param);

    int closeProjectCard(Map<String,Object> params);

    TaskPanelV2DTO getTaskEnginePanelInfo(Long projectId, AuthoredUser authoredUser);

    ProjectCardDTO translateProjectCardForMQTT(PtmProjectCard projectCard,String username);

    List<Map> getTaskListInProjectCard(AuthoredUser authoredUser,Long projectCardId);

    List<ProjectCardDTO> setProjectCardList(List<PtmProjectCard> projectCards, List<PtmProjectCardItemDTO> bpmObjectItemList);
}
