/*
 * MyBatis-Plus mapper for calculation config rows. Beside the inherited BaseMapper CRUD, it adds a
 * per-user query, a type update and a delete, plus a query that takes no user.
 */
package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataCalculateConfig;

import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

/*
提供计算配置数据DAO Mapper
 */

@Component
public interface AgileDataCalculateConfigMapper extends BaseMapper<AgileDataCalculateConfig> {

    /*
    获取用户计算配置详情
     */
    AgileDataCalculateConfig queryCalculateConfigByUser(String userId);

    /*
    根据用户，进行计算配置更新
     */
    void updateCalculateTypeByParam(
            @Param("userId") String userId,
            @Param("type") String type);

    /*
    获取计算配置详情
     */
    AgileDataCalculateConfig queryCalculateConfig();

    /**
     * Deletes by user id; the void return gives callers no affected-row count.
     */
    void deleteCalculateTypeByParam(String userId);
}
