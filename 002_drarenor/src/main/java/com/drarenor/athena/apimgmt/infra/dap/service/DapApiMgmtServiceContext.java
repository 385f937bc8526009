package com.drarenor.athena.apimgmt.infra.dap.service;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.apimgmt.infra.auth.ApiMgmtIdentity;
import com.drarenor.athena.apimgmt.infra.context.IApiMgmtServiceContext;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DapApiMgmtServiceContext implements IApiMgmtServiceContext {

    @Override
    public String getToken() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Optional<ApiMgmtIdentity> getUserInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getUserId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    @Nullable
    public String getUserName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTenantId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    @Nullable
    public String getTeamId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTeamType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getLocale() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    @Nullable
    public String getRouterKey() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, Object> getRequestHeader() {
        return DWServiceContext.getContext().getRequestHeader();
    }

    @Override
    public Map<String, Object> getResponseHeader() {
        return DWServiceContext.getContext().getResponseHeader();
    }
}
