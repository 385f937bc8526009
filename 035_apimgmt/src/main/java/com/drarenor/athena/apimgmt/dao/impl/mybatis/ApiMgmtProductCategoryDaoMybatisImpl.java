/*
 * Gives product categories the generic MyBatis-Plus data access and overrides only the full
 * listing, so that categories come back sorted.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProductCategoryMapper;
import com.drarenor.athena.apimgmt.model.ProductCategory;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtProductCategoryDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProductCategoryMapper, ProductCategory, Long>
        implements ApiMgmtProductCategoryDao {

    @Override
    public List<ProductCategory> getAll() {
        // The wrapper adds no filter, so every row is selected; the only clause is ascending order
        // on the getNameZhTw property, which fixes the order callers receive.
        var queryWrapper = new LambdaQueryWrapper<ProductCategory>();
        queryWrapper.orderByAsc(ProductCategory::getNameZhTw);
        return baseMapper.selectList(queryWrapper);
    }
}
