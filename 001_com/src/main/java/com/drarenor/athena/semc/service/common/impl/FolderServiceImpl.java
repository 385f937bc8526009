/*
 * Stores folder rows for each object type, with a parent id, level and sibling order. Inserts take
 * the next order among siblings. Moves rewrite level, order and parent through partial updates.
 * The ancestor query climbs parent ids one row at a time until it reaches 0, null or a missing
 * row.
 */
package com.drarenor.athena.semc.service.common.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.common.enums.FolderTypeEnum;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.mapper.common.FolderMapper;
import com.drarenor.athena.semc.service.common.IFolderService;
import com.drarenor.athena.semc.vo.common.FolderLevelVo;
import com.drarenor.athena.semc.vo.common.MoveFolderChildVo;
import com.drarenor.athena.semc.vo.common.MoveFolderVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Folders of up to three levels, per object type (e.g. reports).
 */
@Service
public class FolderServiceImpl extends ServiceImpl<FolderMapper, Folder> implements IFolderService {

    @Override
    public int addOrModFolder(Folder folder) {
        // A null id means a new folder. A present id updates the stored row with the fields that
        // are set and skips the defaults below.
        if (Objects.isNull(folder.getId())) {
            if (Objects.isNull(folder.getObjType())) {
                folder.setObjType(FolderTypeEnum.FINE_REPORT.getValue());
            }
            if (Objects.isNull(folder.getFolderOrder())) {
                // 新目录排在同级目录之后
                Folder last = baseMapper.selectOne(new LambdaQueryWrapper<Folder>().eq(Folder::getObjType, folder.getObjType())
                        .eq(Folder::getLevel, folder.getLevel())
                        .eq(Objects.nonNull(folder.getParentFolderId()), Folder::getParentFolderId, folder.getParentFolderId())
                        .isNotNull(Folder::getFolderOrder).orderByDesc(Folder::getFolderOrder).last("limit 1"));
                // Siblings share type and level, and also the parent when one is given; rows with
                // a null order are ignored. Example: sibling orders 1, 2 and 5 give 6, and no
                // siblings give 1.
                folder.setFolderOrder(Objects.isNull(last) ? 1 : last.getFolderOrder() + 1);
            }
            // Both branches return the mapper's count of affected rows.
            return baseMapper.insertFolder(folder);
        }
        return baseMapper.updateById(folder);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delFolder(Long folderId, int bizObjType) {
        List<Long> ids = new ArrayList<>();
        // The ids of every folder the mapper returns for this folder and type are collected, then
        // deleted in one batch in the same transaction.
        for (Folder folder : baseMapper.qryCurrentAndChildFolderList(bizObjType, folderId)) {
            ids.add(folder.getId());
        }
        // An empty result, for example an unknown folder id, skips the delete.
        if (!ids.isEmpty()) {
            baseMapper.deleteBatchIds(ids);
        }
    }

    /**
     * Writes the new order and level of each moved folder and, through childMap, the parent, level
     * and order of the children.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void moveFolder(List<MoveFolderVo> moveFolderList, Map<Long, MoveFolderChildVo> childMap) {
        for (MoveFolderVo moveFolder : moveFolderList) {
            // Only id, order and level are set. MyBatis-Plus updateById skips null fields by
            // default, so other columns, including the parent, keep their values.
            Folder folder = new Folder();
            folder.setId(moveFolder.getId());
            folder.setFolderOrder(moveFolder.getFolderOrder());
            folder.setLevel(moveFolder.getLevel());
            baseMapper.updateById(folder);
        }
        // This loop runs after the first, so a folder that is in both the list and the map is left
        // with the map's level and order. Only the map's values are read; its keys are ignored.
        for (MoveFolderChildVo child : childMap.values()) {
            Folder folder = new Folder();
            folder.setId(child.getId());
            folder.setParentFolderId(child.getParentFolderId());
            folder.setLevel(child.getLevel());
            folder.setFolderOrder(child.getFolderOrder());
            baseMapper.updateById(folder);
        }
    }

    @Override
    public List<Folder> qryFolder(int bizObjType) {
        // All levels come back in one flat list sorted by folderOrder, not nested.
        return list(new LambdaQueryWrapper<Folder>().eq(Folder::getObjType, bizObjType).orderByAsc(Folder::getFolderOrder));
    }

    @Override
    public boolean isExistChild(Long folderId, int bizObjType) {
        // Only direct children count, meaning rows whose parent id is this folder.
        return baseMapper.exists(new LambdaQueryWrapper<Folder>().eq(Folder::getObjType, bizObjType).eq(Folder::getParentFolderId, folderId));
    }

    /**
     * The folder and its parents up to the first level, first level first.
     */
    @Override
    public List<FolderLevelVo> qryCurrentAndParentFolderList(int bizObjType, long allFolderId) {
        LinkedList<FolderLevelVo> result = new LinkedList<>();
        Long folderId = allFolderId;
        // A parent id of 0 or null marks the first level. A missing folder, or one of another
        // type, also ends the walk, which returns what has been found so far.
        while (folderId != null && folderId != 0L) {
            Folder folder = baseMapper.selectOne(new LambdaQueryWrapper<Folder>().eq(Folder::getObjType, bizObjType).eq(Folder::getId, folderId));
            if (folder == null) {
                break;
            }
            FolderLevelVo levelVo = new FolderLevelVo();
            levelVo.setFolderId(folder.getId());
            levelVo.setLevel(folder.getLevel());
            // Adding at the front reverses the upward walk. For folder 30 under 20 under 10, whose
            // parent is 0, the result is 10, 20, 30.
            result.addFirst(levelVo);
            folderId = folder.getParentFolderId();
        }
        return result;
    }
}
