package com.drarenor.athena.show.manager.themeMap;

import com.drarenor.athena.show.domain.agileDataDTO.AgileDataRelationDTO;
import com.drarenor.athena.show.domain.showDefine.AgileReportKMData;
import com.drarenor.athena.show.manager.themeMap.domain.ThemeMapBoardDTO;

import java.util.List;
import java.util.Map;

/**
 * 管理AgileData 数据服务
 */
public interface ThemeAgileDataService {
    /**
     * 查询场景数据
     *
     * @param sceneId 场景Id
     * @return 场景
     */
    AgileReportKMData querySceneMaps(String sceneId);

    /**
     * 查询当前Action下所有绑定的action
     *
     * @param actionIds top actionIds
     * @return list
     */
    List<AgileDataRelationDTO> queryActionRelation(List<String> actionIds);

    /**
     * 查询包含ActionId的场景
     *
     * @param actionIdList action ids
     * @return list
     */
    List<AgileReportKMData> querySceneMapsByActionId(List<String> actionIdList);

    /**
     * 深度找出这个节点的最末端图表
     */
    String findLastNodeShapeType(Map<String, Object> node);

    /**
     * boardId找到题板
     */
    ThemeMapBoardDTO getThemeMapBoard(String boardId);

    /**
     * boardId下的某一个问题
     */
    ThemeMapBoardDTO.DataBoardQuestion getThemeMapBoardQuestion(String questionId);
}
