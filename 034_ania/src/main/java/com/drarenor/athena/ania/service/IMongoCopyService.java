package com.drarenor.athena.ania.service;

/**
 * @Description MongoDB拷贝接口
 */
public interface IMongoCopyService {

    /**
     * 在两个登录区域之间拷贝集合数据
     */
    void copyCollection(String originLoginRegion, String targetLoginRegion);
}
