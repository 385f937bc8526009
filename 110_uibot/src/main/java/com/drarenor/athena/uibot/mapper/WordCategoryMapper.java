/*
 * Manages word_category rows, the links between word codes and category codes, through generic
 * CRUD plus batch insert, batch status update and lookup by category.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.WordCategory;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface WordCategoryMapper extends BaseMapper<WordCategory> {

    /**
     * Builds one INSERT with a tuple per element, taking the id from each element and setting
     * create_user_id to 'athenaAdmin'. Needs a non-empty list, or VALUES is left with no tuples.
     */
    @Insert("<script> insert into word_category (word_category_id, word_code, category_code,source,`status`,create_user_id) " +
            " values <foreach collection='wordCategoryList' item='item'  separator=','> " +
            " (#{item.wordCategoryId},#{item.wordCode},#{item.categoryCode},#{item.source},#{item.status},'athenaAdmin') " +
            " </foreach ></script>")
    int insertBatch(@Param("wordCategoryList") List<WordCategory> wordCategoryList);

    /**
     * Sets status to 1 and modify_user_id to 'athenaAdmin' on every row whose id appears in the IN
     * list built by foreach. Other columns are left unchanged, and an empty id list would leave IN
     * with no values.
     */
    @Update("<script> update word_category set `status` = 1,modify_user_id = 'athenaAdmin' where word_category_id in " +
            " <foreach close=')' collection='wordCategoryIds'  item='wordCategoryId' open='(' separator=','> " +
            " #{wordCategoryId} " +
            " </foreach ></script>")
    int updateBatchStatus(@Param("wordCategoryIds") List<String> wordCategoryIds);

    /**
     * Matches category_code by simple equality and returns every matching row, whatever its
     * status.
     */
    @Select("select * from word_category where category_code = #{categoryCode}")
    List<WordCategory> queryWordsByCategory(@Param("categoryCode") String categoryCode);
}
