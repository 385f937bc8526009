package com.drarenor.athena.datamap.supports;

import lombok.Data;

@Data
public class TenantApplication {

    private String id;

    private String secretKey;
}
