/*
 * Data access for the product rows tied to API data names, built on the generic MyBatis-Plus DAO;
 * @Primary makes it the preferred bean for its DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProductApiDataNameMapper;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtProductApiDataNameDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProductApiDataNameMapper, ProductApiDataName, Long>
        implements ApiMgmtProductApiDataNameDao {

    @Override
    public List<ProductApiDataName> selectByApiDataNameIdList(List<Long> list) {
        // A null or empty input returns a new empty list without querying, so no empty IN clause
        // reaches the database.
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectList(new LambdaQueryWrapper<ProductApiDataName>().in(ProductApiDataName::getApiDataNameId, list));
    }
}
