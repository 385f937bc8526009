package com.drarenor.athena.base;

/**
 * app层常量类
 *
 */
public interface AppConstants {
    /**
     *系统集群id 默认为0
     */
    Integer NODEDIMENSIONSYSTEM = 0;

    /**
     *懒加载集群id 默认为1
     */
    Integer NODEDIMENSIONLAZY = 1;

    /**
     *租户集群id 默认为2
     */
    Integer NODEDIMENSIONTENANT = 2;

    /**
     *system层默认租户为default
     */
    String DEFAULTTENANT ="DEFAULT";

    /**
     * 默认版本
     */
    String DEFAULTVERSION = "LAST";

}
