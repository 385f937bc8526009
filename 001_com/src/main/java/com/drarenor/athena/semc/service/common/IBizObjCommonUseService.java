package com.drarenor.athena.semc.service.common;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.common.BizObjCommonUse;
import com.drarenor.athena.semc.vo.common.BizObjCommonUseVo;

import java.util.List;

/**
 * Manages the current user's common-use business objects.
 */
public interface IBizObjCommonUseService extends IService<BizObjCommonUse> {

    /**
     * 查询当前用户的常用数据
     * @param bizObjType  0-知识、1-应用
     * @return
     */
    List<BizObjCommonUse> queryCommonUseList(Integer bizObjType);

    /**
     * 保存常用使用数据
     * @param bizObjCommonUseVo
     * @param isAdd 0 删除 1 新增
     */
    void saveCommonUse(BizObjCommonUseVo bizObjCommonUseVo,int isAdd);
}
