package com.galritor.agile.framework.core.util.reflect.bean.copy;

import com.galritor.agile.framework.core.util.reflect.bean.JaBeanUtil;

import org.springframework.beans.BeanUtils;

public class JaBeanCopy {

    private JaBeanCopy() {
    }

    /**
     * Shallow copy of the same-named properties into a new instance of clazz.
     */
    public static <T> T cp(Object source, Class<T> clazz) {
        if (null == source) {
            return null;
        }
        T target = JaBeanUtil.newInstance(clazz);
        // Spring copies only properties with a readable source getter and an assignable, writable
        // target setter.
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
