package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.OpinionsInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Opinions whose texts are stored AES-encrypted with the given key (SQL in mapper/AnonymousOpinionsMapper.xml).
 */
public interface AnonymousOpinionsMapper extends BaseMapper<OpinionsInfo> {

    /**
     * The same aesKey must be used for insert and select, or the stored texts cannot be read back.
     */
    int insertAEC(@Param("info") OpinionsInfo opinionsInfo, @Param("aesKey") String aesKey);

    List<OpinionsInfo> selectListAEC(@Param("recipientId") Long recipientId, @Param("aesKey") String aesKey);
}
