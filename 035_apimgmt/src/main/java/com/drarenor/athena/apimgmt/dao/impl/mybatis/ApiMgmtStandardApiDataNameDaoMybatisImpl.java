/*
 * Reads, saves and deletes the data names of API versions together with their product rows. The
 * single-version lookups query rows in id order, drop token rows when asked, and then attach
 * product rows with one extra query. The version-id lookup and fillStandardApiDataNames return
 * rows without products and without filtering. Saving writes each data name before its products,
 * and deleting removes the products before the data names.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiDataNameMapper;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * The data names of API versions with their product lengths; isToKen false leaves out the token rows ("E" column
 * type of the execution part named token).
 */
@Primary
@Repository
public class ApiMgmtStandardApiDataNameDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiDataNameMapper, StandardApiDataName, Integer>
        implements ApiMgmtStandardApiDataNameDao {

    @Autowired
    private ApiMgmtProductApiDataNameDao productApiDataNameDao;

    @Override
    public List<StandardApiDataName> getByApiVerId(Long apiVerId, Boolean isToKen) {
        // Token filtering runs before products are attached, so no product query is spent on rows
        // that are dropped.
        return withProducts(filterToken(baseMapper.selectList(new LambdaQueryWrapper<StandardApiDataName>()
                .eq(StandardApiDataName::getApiVerId, apiVerId).orderByAsc(StandardApiDataName::getId)), isToKen));
    }

    @Override
    public List<StandardApiDataName> getByApiVerIdAndMsgType(Long apiVerId, Integer messageType, Boolean isToKen) {
        // Works like getByApiVerId, narrowed to one message type.
        return withProducts(filterToken(baseMapper.selectList(new LambdaQueryWrapper<StandardApiDataName>()
                .eq(StandardApiDataName::getApiVerId, apiVerId).eq(StandardApiDataName::getMsgType, messageType)
                .orderByAsc(StandardApiDataName::getId)), isToKen));
    }

    @Override
    public List<StandardApiDataName> selectByVersionIds(List<Long> apiVersionIds) {
        // Null or empty ids give a new empty list with no query.
        if (CollUtil.isEmpty(apiVersionIds)) {
            return new ArrayList<>();
        }
        return baseMapper.selectList(new LambdaQueryWrapper<StandardApiDataName>().in(StandardApiDataName::getApiVerId, apiVersionIds)
                .orderByAsc(StandardApiDataName::getId));
    }

    /**
     * Parents before children, so each child gets its parent's id; then the product lengths.
     */
    @Override
    public void batchSave(List<StandardApiDataName> apiDataNames) {
        for (StandardApiDataName tDataName : apiDataNames) {
            if (tDataName.getParent() != null) {
                tDataName.setParent(tDataName.getParent());
            }
            // The insert comes before the products because each product row refers to this data
            // name, which needs its generated id in place first.
            baseMapper.insert(tDataName);
            tDataName.setId(tDataName.getId());
            // A null product list saves nothing.
            for (ProductApiDataName tProduct : CollUtil.emptyIfNull(tDataName.getProductApiDataNames())) {
                tProduct.setApiDataName(tDataName);
                productApiDataNameDao.save(tProduct);
            }
        }
    }

    @Override
    public int deleteByApiVerId(Long apiVerId) {
        // The version's data name ids are loaded first, because the product rows are found by
        // those ids.
        List<Long> tIds = baseMapper.selectList(new LambdaQueryWrapper<StandardApiDataName>().eq(StandardApiDataName::getApiVerId, apiVerId))
                .stream().map(StandardApiDataName::getId).collect(Collectors.toList());
        // Products are removed one call each, before the data names, so none is left pointing at a
        // deleted data name.
        for (ProductApiDataName tProduct : productApiDataNameDao.selectByApiDataNameIdList(tIds)) {
            productApiDataNameDao.remove(tProduct.getId());
        }
        // Returns the number of data name rows deleted, not counting products.
        return baseMapper.delete(new LambdaQueryWrapper<StandardApiDataName>().eq(StandardApiDataName::getApiVerId, apiVerId));
    }

    @Override
    public void fillStandardApiDataNames(List<StandardApiVersion> apiVersions) {
        if (CollUtil.isEmpty(apiVersions)) {
            return;
        }
        // One query covers all versions, grouped by version id; a version with no rows gets its
        // own empty list.
        Map<Long, List<StandardApiDataName>> tByVersion = selectByVersionIds(apiVersions.stream().map(StandardApiVersion::getId)
                .collect(Collectors.toList())).stream().collect(Collectors.groupingBy(StandardApiDataName::getApiVerId));
        apiVersions.forEach(v -> v.setStandardApiDataNames(tByVersion.getOrDefault(v.getId(), new ArrayList<>())));
    }

    private List<StandardApiDataName> filterToken(List<StandardApiDataName> pDataNames, Boolean pIsToKen) {
        // Only an explicit FALSE filters; null or TRUE keep every row. For example, a row with
        // column type "e" and name "TOKEN" is dropped because both checks ignore case, while type
        // "E" named "tokenId" stays.
        if (Boolean.FALSE.equals(pIsToKen)) {
            return pDataNames.stream().filter(v -> !("E".equalsIgnoreCase(v.getColumnType()) && "token".equalsIgnoreCase(v.getStandardDataName())))
                    .collect(Collectors.toList());
        }
        return pDataNames;
    }

    private List<StandardApiDataName> withProducts(List<StandardApiDataName> pDataNames) {
        if (pDataNames.isEmpty()) {
            return pDataNames;
        }
        // One query fetches the products of all listed data names, grouped by data name id.
        Map<Long, List<ProductApiDataName>> tProducts = productApiDataNameDao.selectByApiDataNameIdList(pDataNames.stream()
                .map(StandardApiDataName::getId).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(ProductApiDataName::getApiDataNameId));
        // Products are appended to whatever the entity already holds, which for rows fresh from
        // the select is nothing.
        pDataNames.forEach(v -> tProducts.getOrDefault(v.getId(), new ArrayList<>()).forEach(v::addProductApiDataName));
        return pDataNames;
    }
}
