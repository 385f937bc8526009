/*
 * Gives MyBatis-Plus CRUD access to RotCategory entities and can also execute an arbitrary
 * statement string.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.RotCategory;

import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface RotCategoryMapper extends BaseMapper<RotCategory> {

    /**
     * ${sql} is substituted as raw text rather than bound, so the caller's whole string runs as
     * the statement and the update count is returned.
     */
    @Update("${sql}")
    int userDefinedSql(String sql);

}
