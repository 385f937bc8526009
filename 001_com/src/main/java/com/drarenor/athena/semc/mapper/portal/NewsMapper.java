/*
 * Mapper for notifications, adding a per-user News query to BaseMapper.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.News;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 通知表 Mapper 接口
 * </p>
 */
public interface NewsMapper extends BaseMapper<News> {

    /**
     * The News object is bound as news, so the statement reads its fields as news.field.
     */
    List<News> selectByUser(@Param("news") News news);
}
