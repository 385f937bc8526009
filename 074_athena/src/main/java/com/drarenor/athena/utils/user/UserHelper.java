/*
 * Reads the current user from Spring Security's context and sets audit fields on any object by
 * field name. When nobody is logged in, it falls back to the name System.
 */
package com.drarenor.athena.utils.user;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.security.custom.AuthorizedUserDetails;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.Date;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 当前登录用户及编辑信息填充
 */
public class UserHelper {

    private static final String SYSTEM = "System";

    /**
     * 未登录（如白名单路径）时返回 null
     */
    public static UserPO getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Only an Authentication whose details are AuthorizedUserDetails counts; an anonymous
        // token or any other kind of details also gives null.
        if (authentication == null || !(authentication.getDetails() instanceof AuthorizedUserDetails)) {
            return null;
        }
        return ((AuthorizedUserDetails) authentication.getDetails()).getDetails();
    }

    public static String getCurrentIamToken() {
        return CurThreadInfoUtils.getToken();
    }

    public static String getCurrentUserNameOrSystem() {
        UserPO user = getCurrentUser();
        return user == null ? SYSTEM : user.getName();
    }

    /**
     * 设置对象的 createBy、createDate
     */
    public static void fillCreateInfo(Object obj) {
        // BeanUtil sets the field by name through reflection, so obj must have fields named
        // createBy and createDate, as MongoBaseDto does.
        BeanUtil.setFieldValue(obj, "createBy", getCurrentUserNameOrSystem());
        // Each call creates its own Date, so create and edit stamps set in separate calls can
        // differ slightly.
        BeanUtil.setFieldValue(obj, "createDate", new Date());
    }

    /**
     * 设置对象的 editBy、editDate
     */
    public static void fillEditInfo(Object obj) {
        // Same as fillCreateInfo but for editBy and editDate; calling it again on the same object
        // overwrites the previous edit stamp.
        BeanUtil.setFieldValue(obj, "editBy", getCurrentUserNameOrSystem());
        BeanUtil.setFieldValue(obj, "editDate", new Date());
    }
}
