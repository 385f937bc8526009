package com.drarenor.athena.datamap.povo.middleware;

/*
        权限的Effect取值
*/
public interface UserPermissionEffectType {
    //允许
    public static final String ACCESS_allow = "allow";
    //拒絕
    public static final String ACCESS_deny = "deny";
    //未購買
    public static final String ACCESS_NO_BUY = "NOBUY";
}
