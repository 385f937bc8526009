/*
 * Reads the authenticated user from AppAuthContextHolder and exposes its id, tenant, name and
 * token, each null when no user is set. It also builds a daily MD5 key and the centred Excel cell
 * style.
 */
package com.drarenor.athena.semc.util;

import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Current user of the request and small shared helpers.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Every getter reads the user through here, so all of them see the same context user.
     */
    private static AuthoredUser user() {
        return AppAuthContextHolder.getContext().getAuthoredUser();
    }

    public static String getUserId() {
        AuthoredUser user = user();
        return user == null ? null : user.getUserId();
    }

    public static String getTenantId() {
        AuthoredUser user = user();
        return user == null ? null : user.getTenantId();
    }

    public static String getUserName() {
        AuthoredUser user = user();
        return user == null ? null : user.getUserName();
    }

    public static String getUserToken() {
        AuthoredUser user = user();
        return user == null ? null : user.getToken();
    }

    /**
     * Daily login key of an ERP user: MD5 of system code, user and date.
     */
    public static String encryptionTokenKey(String systemCode, String userId) {
        // The date is today in the server's default time zone as yyyyMMdd, so the key changes at
        // local midnight. The three parts are joined with no separator before hashing.
        return DigestUtil.md5Hex(systemCode + userId + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /**
     * Centred header and content cells for the Excel exports.
     */
    public static HorizontalCellStyleStrategy initHorizontalCell() {
        WriteCellStyle headStyle = new WriteCellStyle();
        headStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        headStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        WriteCellStyle contentStyle = new WriteCellStyle();
        contentStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        contentStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // Only content cells are set to wrap long text.
        contentStyle.setWrapped(true);
        return new HorizontalCellStyleStrategy(headStyle, contentStyle);
    }
}
