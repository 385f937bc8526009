package com.drarenor.athena.agiledataquery.model.userScreen;

import lombok.Data;

@Data
public class UserScreenConfig {

    private String code;

    private String name;

    private String bkCode;
}
