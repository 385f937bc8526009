/*
 * Designer data operations. Every implementation reaches storage through getDecorator, which asks
 * PublishableContext at each call. The shared search helper adds a case-insensitive substring
 * filter on name or type to a query.
 */
package com.drarenor.athena.dao.mongodao.assembly;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.mongodb.repository.MongoUserRepositoryDecorator;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * 设计器数据层；设计时与运行时由 PublishableContext 选择的 decorator 决定
 */
public interface DDesignerMongoDao {

    /**
     * 名称或编码模糊匹配
     */
    static void addSearchNameOrType(Query query, String searchContent) {
        // Blank input adds no criterion, so the query stays unfiltered.
        if (StrUtil.isBlank(searchContent)) {
            return;
        }
        // Pattern.quote makes the input literal and the flag ignores case. So "abc" matches
        // "MyABCDesigner", and "a.b" matches only the literal text a.b, not "axb".
        Pattern pattern = Pattern.compile(".*" + Pattern.quote(searchContent) + ".*", Pattern.CASE_INSENSITIVE);
        query.addCriteria(new Criteria().orOperator(Criteria.where("name").regex(pattern), Criteria.where("type").regex(pattern)));
    }

    default MongoUserRepositoryDecorator getDecorator() {
        return PublishableContext.getDecorator();
    }

    Designer selectById(String objectId);

    List<Designer> selectByIds(Collection<String> ids);

    void save(Designer designer);

    boolean deleteById(String objectId);

    boolean existsByKey(String code, String name, String excludeId);

    List<Designer> selectByTypes(Collection<String> types);

    Pagination<DesignerListDTO> selectPage(PageReqCondition<DesignerPageQo> pageParam);

    List<DesignerListDTO> selectListByStatus(Collection<String> statusList);

    List<DesignerListDTO> findBaseListById(List<String> ids);
}
