/*
 * Spring service bean whose inherited MyBatis-Plus operations work on ZtProjectStory rows. Its two
 * custom methods take a list of project ids and forward it unchanged to the mapper. One returns
 * ZtStory objects and the other returns a Long, so neither returns the entity type that the base
 * operations handle.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtProjectStoryMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProjectStory;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtProjectStoryDAO extends ServiceImpl<ZtProjectStoryMapper, ZtProjectStory> {

    @Autowired
    private ZtProjectStoryMapper ztProjectStoryMapper;

    /**
     * The result element type is ZtStory, not ZtProjectStory, so callers get story records rather
     * than link rows.
     */
    public List<ZtStory> getStoryByProjectId(List<Integer> ids) {
        return ztProjectStoryMapper.getStoryByProjectId(ids);
    }

    /**
     * Takes the same id list as getStoryByProjectId and returns the mapper's boxed Long as is,
     * with no unboxing or default applied here.
     */
    public Long getStoryCountByProjectId(List<Integer> ids) {
        return ztProjectStoryMapper.getStoryCountByProjectId(ids);
    }
}
