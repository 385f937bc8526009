/*
 * Normalizes free-text search terms and paging parameters. A term is split on spaces into
 * non-blank tokens and rejoined with single spaces, and a missing or non-positive page number or
 * page size falls back to 1 or 6. Every member is static, and the private constructor keeps the
 * class from being instantiated.
 */
package com.drarenor.athena.atmc.search.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public abstract class SearchRecordUtil {
    /**
     * 分割符（空格）
     */
    public static final String SPLIT_CHAR = " ";
    public static final int DEFAULT_PAGE_NUM = 1;
    public static final int DEFAULT_PAGE_SIZE = 6;

    private SearchRecordUtil() {
    }

    /**
     * 规范搜索词：去掉前后空格、去掉空项
     * @param term 搜索词
     * @return 搜索词
     */
    public static String regularTerm(String term) {
        if (StringUtils.isBlank(term)) {
            return "";
        }
        return StringUtils.join(splitTerm(term), SPLIT_CHAR);
    }

    /**
     * 分割搜索词：处理转义字符、前后空格、去掉空项
     * @param term 搜索词
     * @return 搜索词列表
     */
    public static List<String> splitTerm(String term) {
        // The replacements match the two-character text sequences backslash-n, backslash-t,
        // backslash-r and backslash-s, not real control characters, and turn each into a space.
        // This runs before the blank check, so the method needs a non-null term; regularTerm
        // checks for blank input first.
        term = term.replace("\\n", " ").replace("\\t", " ").replace("\\r", " ").replace("\\s", " ");
        if (StringUtils.isBlank(term)) {
            return Lists.newArrayList();
        }
        // StringUtils.split already skips empty tokens between repeated spaces, so "  a\\tb  c "
        // becomes ["a", "b", "c"].
        return Arrays.stream(StringUtils.split(term.trim(), SPLIT_CHAR))
                .filter(StringUtils::isNotBlank).collect(Collectors.toList());
    }

    /**
     * 合并搜索词
     * @param terms 搜索词列表
     * @return 搜索词
     */
    public static String joinTerm(Collection<String> terms) {
        if (CollectionUtils.isEmpty(terms)) {
            return "";
        }
        // Blank entries are dropped before trimming, so [" x ", "", "y"] joins to "x y".
        return StringUtils.join(terms.stream().filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.toList()), SPLIT_CHAR);
    }

    /**
     * 规范当前页参数
     * @param pageNum 当前页
     * @return 当前页
     */
    public static Integer regularPageNum(Integer pageNum) {
        // null, 0 and -3 all give 1, while 5 stays 5.
        return (null == pageNum || pageNum <= 0) ? DEFAULT_PAGE_NUM : pageNum;
    }

    /**
     * 规范每页记录数参数
     * @param pageSize 每页记录数
     * @return 每页记录数
     */
    public static Integer regularPageSize(Integer pageSize) {
        return (null == pageSize || pageSize <= 0) ? DEFAULT_PAGE_SIZE : pageSize;
    }
}
