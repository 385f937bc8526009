package com.drarenor.athena.set;

import lombok.Data;

@Data
public class Sets {

    private Object a;

    private String version;

    private Object operate;

    private Object p;

    private String appCode;

    private Object v;

    private String code;

    private Object u;

    private Object s;

    private String name;
}
