/*
 * Mapper for announcements, adding a per-user Notice query to BaseMapper.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.Notice;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 公告表 Mapper 接口
 * </p>
 */
public interface NoticeMapper extends BaseMapper<Notice> {

    /**
     * The Notice object is bound as notice, so the statement reads its fields as notice.field.
     */
    List<Notice> selectByUser(@Param("notice") Notice notice);

}
