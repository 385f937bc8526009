package com.drarenor.athena.semc.service.common;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.vo.common.FolderLevelVo;
import com.drarenor.athena.semc.vo.common.MoveFolderChildVo;
import com.drarenor.athena.semc.vo.common.MoveFolderVo;

import java.util.List;
import java.util.Map;

/**
 * Folder tree per business object type; bizObjType keeps trees of different kinds apart.
 */
public interface IFolderService extends IService<Folder> {

    /**
     * 新增或者更新文件夹
     * @param folder
     * @return
     */
    int addOrModFolder(Folder folder);

    /**
     * 删除文件夹以及下面的内容
     * @param folderId
     */
    void delFolder(Long folderId, int bizObjType);

    /**
     * 移动文件夹
     * @param moveFolderList
     */
    void moveFolder(List<MoveFolderVo> moveFolderList, Map<Long, MoveFolderChildVo> childMap);

    /**
     * 查询文件夹列表
     * @param bizObjType 知识业务：0-手册、1-表单、2-知识地图 、3-银行目录体系、5-组织树、6-地区树、7-科目树 、8-部门树分类;
     *                  程序-104页面-105功能区;批用流程-200首页-201首页常用步骤
     * @return
     */
    List<Folder> qryFolder(int bizObjType);

    /**
     * 查询是否存在子级数据
     * @param folderId
     * @param bizObjType
     * @return
     */
    boolean isExistChild(Long folderId, int bizObjType);

    /**
     * 查询当前知识及其父及的信息
     * @param bizObjType
     * @param allFolderId
     * @return
     */
    List<FolderLevelVo> qryCurrentAndParentFolderList(int bizObjType, long allFolderId);
}
