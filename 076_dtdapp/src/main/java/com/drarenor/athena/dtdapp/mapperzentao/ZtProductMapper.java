/*
 * Product data access: BaseMapper CRUD plus a lookup of the products linked to a list of project
 * ids.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;

import java.util.List;

public interface ZtProductMapper extends BaseMapper<ZtProduct> {

    List<ZtProduct> getProductByProject(List<Integer> projectIds);
}
