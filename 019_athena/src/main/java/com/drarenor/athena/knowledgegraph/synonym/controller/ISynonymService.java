package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.Synonym;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ExportVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.PageSelectVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

/**
 * 同义词服务接口
 */
public interface ISynonymService extends DWService {

    /**
     * 保存修改生效同义词
     * @param changeBlock 需要修改的同义词及相关信息
     * @return 操作结果
     */
    ResultBean<?> insertOrUpdate(Synonym changeBlock);

    /**
     * 保存所有生效同义词
     * @param changeList 需要保存的同义词及相关信息
     * @return 操作结果
     */
    ResultBean<?> saveAll(List<Synonym> changeList);

    /**
     * 插入一批生效同义词
     * @param changeList 需要保存的同义词及相关信息
     * @return 操作结果
     */
    ResultBean<?> insertAll(List<Synonym> changeList);

    /**
     * 生效同义词分页查询
     * @param pageSelectVo 分页查询语句
     * @return 操作结果
     */
    ResultBean<Object> findListPage(PageSelectVo pageSelectVo);

    /**
     * 生效同义词分页查询
     * @param pageVo 分页查询语句
     * @return 操作结果
     */
    ResultBean<Object> findListEx(ExportVo pageVo);

    /**
     * 查询所有生效同义词
     * @param changeBlock id等
     * @return Synonym list
     */
    ResultBean<Object> findList(DeleteVo changeBlock);

    /**
     * 删除生效同义词
     * @param changeBlock id等
     * @return 操作结果
     */
    ResultBean<Object> delete(DeleteVo changeBlock);

    /**
     * 获取生效同义词详情
     * @param workbank id等
     * @return Synonym info
     */
    ResultBean<Object> findOne(ExportVo workbank);

    /**
     * Takes a single synonym and is kept separate from insertOrUpdate. Any anonymous access on the
     * methods below comes from their annotation, not from this one.
     */
    ResultBean<?> test(Synonym synonym);

    /**
     * 获取等待导出的生效同义词
     */
    ResultBean<Object> findTwIsNotNull();

    /**
     * 真正查询各业务领域的概念数量
     */
    @AllowAnonymous
    ResultBean<Object> dataMajor();

    /**
     * all查询同义词列表
     */
    @AllowAnonymous
    ResultBean<Object> findAll(PageSelectVo pageSelectVo);

    /**
     * 查询实体的所属同义词数量
     */
    @AllowAnonymous
    ResultBean<Object> groupByEntityCount(DeleteVo changeBlock);
}
