/*
 * Declares authorization settings for mobile data sources over MobileDataSourceAuth: saving from a
 * save request with an Integer result, listing by a query request, and fetching Long ids with no
 * arguments. IService adds generic CRUD on the same entity.
 */
package com.drarenor.athena.semc.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.mobile.MobileDataSourceAuth;
import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthListResp;
import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthQueryReq;
import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthSaveReq;

import java.util.List;

public interface MobileDataSourceAuthService extends IService<MobileDataSourceAuth> {

    Integer saveDatasourceAuth(MobileDataSourceAuthSaveReq user);

    /**
     * Returns response objects rather than MobileDataSourceAuth entities.
     */
    List<MobileDataSourceAuthListResp> queryAuthList(MobileDataSourceAuthQueryReq user);

    List<Long> selectUserAuth();

}
