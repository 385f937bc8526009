package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.pojo.dto.CrossLevelDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

/**
 * @Desc 跨层级创建侦测规则
 */
public interface ICrossLevelCreateFacadeService {

    /**
     * 跨层级批量创建侦测规则服务
     * @param crossLevelDto 跨层级创建入参
     * @return 处理结果
     */
    ResultDto syncCrossLevelRule(CrossLevelDto crossLevelDto);
}
