/*
 * Gives MyBatis-Plus CRUD access to WordOrderTag entities and can empty the whole table in one
 * statement.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.WordOrderTag;

import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface WordOrderTagMapper extends BaseMapper<WordOrderTag> {

    /**
     * TRUNCATE drops all rows at once instead of deleting them one by one, and in MySQL it commits
     * implicitly.
     */
    @Update("truncate table word_order_tag")
    void truncateTable();
}
