package com.drarenor.athena.set.part;


public enum EmailNoticeTimingEnum {

    PROJECT_END;

    private Object desc;

    private String code;
}
