/*
 * Checks that getUserAuthInfo asks IAM for the user's org and role sids in the tenant of the
 * AuthoredUser held in AppAuthContextHolder, with tenantSid 100 passed as the string "100", and
 * returns the orgs as the first tuple element and the roles as the second.
 */
package com.drarenor.athena.semc.proxywrapper;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxywrapper.impl.IamUserServiceImpl;

import io.vavr.Tuple3;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The org and role sids of a user are asked of IAM in the tenant of the signed-in user.
 */
class IamUserServiceImplTest {

    /**
     * The context is cleared after each test, so the signed-in user set below cannot leak into
     * another test run on the same thread.
     */
    @AfterEach
    void clear() {
        AppAuthContextHolder.clearContext();
    }

    @Test
    void orgsAndRolesAreAskedInTheUsersTenant() {
        AuthoredUser user = new AuthoredUser();
        user.setUserId("u1");
        user.setToken("tok");
        user.setTenantSid(100L);
        AppAuthContext context = new AppAuthContext();
        context.setAuthoredUser(user);
        AppAuthContextHolder.setContext(context);
        // Unstubbed calls on a Mockito mock return an empty list, so the assertions below only
        // pass if the service asks with user "u1" and the tenant sid turned into the text "100".
        IamService iamService = Mockito.mock(IamService.class);
        Mockito.when(iamService.qryUserOrgSidList("u1", "100")).thenReturn(List.of(1L));
        Mockito.when(iamService.queryUserRolesSidList("u1", "100")).thenReturn(List.of(2L));
        // Runnable::run runs any handed-off work at once on the test thread; the EocService is a
        // bare mock and the last two dependencies are null, so this path must not dereference
        // them.
        IamUserServiceImpl service = new IamUserServiceImpl(Runnable::run, iamService, Mockito.mock(EocService.class), null, null);

        Tuple3<List<Long>, List<Long>, List<Long>> sids = service.getUserAuthInfo("u1", "tok");
        // _1 holds the org sids and _2 the role sids; the third list is not checked here.
        assertEquals(List.of(1L), sids._1);
        assertEquals(List.of(2L), sids._2);
    }
}
