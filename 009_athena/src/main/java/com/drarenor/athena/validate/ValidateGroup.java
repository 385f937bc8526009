package com.drarenor.athena.validate;

/**
 * 校验组
 */
public class ValidateGroup {
    /**
     * 保存
     */
    public interface Save {};
    /**
     * 删除
     */
    public interface Delete {};
    /**
     * 修改
     */
    public interface modify {};
    /**
     * 查询
     */
    public interface query {};
}
