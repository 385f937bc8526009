package com.drarenor.athena.knowledgegraph.domain.application;

import lombok.Data;

@Data
public class AppTenantVersion {

    private Object appVersion;
}
