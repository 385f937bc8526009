/*
 * Exposes the generic CRUD operations for Product rows keyed by String and adds a lookup by exact
 * name.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApimgmtProductDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProductMapper;
import com.drarenor.athena.apimgmt.model.Product;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApimgmtProductDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProductMapper, Product, String>
        implements ApimgmtProductDao {

    @Override
    public List<Product> getByName(String name) {
        // An exact match that can return several rows, or none.
        return baseMapper.selectList(new LambdaQueryWrapper<Product>().eq(Product::getName, name));
    }
}
