/*
 * Records once per tenant who created it, in the sys_tenantCreatorInfo collection. The first call
 * for a non-test tenant asks IAM for the creator, using the token stored on the current thread,
 * and saves a record with create and edit info stamped. Later calls find that record and stop.
 */
package com.drarenor.athena.service.user;

import com.drarenor.athena.domain.user.SysTenantCreatorInfo;
import com.drarenor.athena.http.IamServiceApiHelper;
import com.drarenor.athena.http.iam.dto.IamUserInfo;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 记录租户创建者（授权通知用）
 */
@Service
@RequiredArgsConstructor
public class TenantCreatorInfoService {

    private static final String COLLECTION = "sys_tenantCreatorInfo";

    private final MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;
    private final IamServiceApiHelper iamServiceApiHelper;

    /**
     * 租户第一次切入时记录创建者；测试租户不记录
     */
    public void syncTenantCreatorInfo(String tenantId, boolean testTenant) {
        if (testTenant) {
            return;
        }
        Query query = new Query(Criteria.where("tenantId").is(tenantId));
        // An existing record ends the call, so IAM is queried only until a record has been saved.
        if (mongoPrimaryRepositoryDecorator.findOne(query, SysTenantCreatorInfo.class, COLLECTION) != null) {
            return;
        }
        // Needs a token already stored on the current thread. If IAM returns no data, nothing is
        // saved and a later call tries again.
        IamUserInfo creator = iamServiceApiHelper.getTenantCreator(tenantId, CurThreadInfoUtils.getToken());
        if (creator == null) {
            return;
        }
        SysTenantCreatorInfo info = SysTenantCreatorInfo.create(tenantId, creator);
        // Stamps creation info and edit info before the save.
        UserHelper.fillCreateInfo(info);
        UserHelper.fillEditInfo(info);
        mongoPrimaryRepositoryDecorator.save(info, COLLECTION);
    }
}
