/*
 * Integer error codes from 4001 to 4006, grouped by area: page design, permissions, expressions
 * and backend administration.
 */
package com.drarenor.athena.base;

public class ErrorCodeConstants {

    //页面设计相关
    public static final int PAGE_DESIGN_NOT_EXIST = 4001;
    public static final int PAGE_DSL_NOT_EXIST = 4002;
    public static final int REQUIRED_PARAM_NOT_EXIST = 4003;

    //权限相关
    public static final int NO_ACCESS_PERMISSION = 4004;

    //窄表达式相关
    public static final int FX_REQUEST_EXCEPTION = 4005;

    //后台管理相关
    public static final int Backend_Administrator_EXCEPTION = 4006;
}
