/*
 * Stamps audit fields on a record with the current time and the user bound to AthenaUserLocal.
 * Without a bound user the date is still set, and the user id becomes null.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.IamAuthInfoRecord;

import java.util.Date;

/**
 * 填充创建人、修改人信息
 */
public class UserHelpUtils {

    public static void fillCreateInfo(IamAuthInfoRecord record) {
        record.setCreateDate(new Date());
        record.setCreateBy(currentUserId());
    }

    public static void fillEditInfo(IamAuthInfoRecord record) {
        record.setEditDate(new Date());
        record.setEditBy(currentUserId());
    }

    private static String currentUserId() {
        AthenaUser user = AthenaUserLocal.getUser();
        return user == null ? null : user.getUserId();
    }
}
