package com.drarenor.athena.knowledgegraph.domain.targets;

/**
 * 指标-情境树对应需要进行的操作
 */
public class TBBTargetTreeOperationConst {

    /**
     * 更新或者创建
     */
    public static final Integer UPSERT = 1;

    /**
     * 删除
     */
    public static final Integer DELETE = 2;
}
