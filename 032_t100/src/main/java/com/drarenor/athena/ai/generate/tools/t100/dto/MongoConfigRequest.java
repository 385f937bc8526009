/*
 * Lombok bean with the low-code MongoDB connection fields: host, port, username, password and
 * database name.
 */
package com.drarenor.athena.ai.generate.tools.t100.dto;

import lombok.Data;

/**
 * 低代码mongodb的连接信息，取自请求jsonStringInfo的dsl对象
 */
@Data
public class MongoConfigRequest {
    private String host;
    private Integer port;
    private String username;
    private String password;
    private String database;
}
