/*
 * Gives MyBatis-Plus CRUD access to PastWordsRecords entities, plus one multi-row insert built
 * from a dynamic MyBatis script.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.PastWordsRecords;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PastWordsRecordsMapper extends BaseMapper<PastWordsRecords> {

    /**
     * Expands the list into a single INSERT with one values tuple per element. create_user_id is
     * the literal 'athenaAdmin' and create_time comes from the database's SYSDATE(), so neither is
     * taken from the elements. Pass a non-empty list, since an empty one leaves VALUES with no
     * tuples.
     */
    @Insert("<script> insert into past_words_records (data_source_name,activity_id,page_code,pattern,category,dimension_categories,dimension_duties,dimension_times,dimension_places,new_score_words,old_score_words,create_user_id,create_time)" +
            "  values <foreach collection='pastWordsRecords' item='item'  separator=','> " +
            " (#{item.dataSourceName},#{item.activityId},#{item.pageCode},#{item.pattern},#{item.category},#{item.dimensionCategories},#{item.dimensionDuties}," +
            "#{item.dimensionTimes},#{item.dimensionPlaces},#{item.newScoreWords},#{item.oldScoreWords},'athenaAdmin',SYSDATE()) " +
            " </foreach ></script>")
    int insertBatch(@Param("pastWordsRecords") List<PastWordsRecords> pastWordsRecords);
}
