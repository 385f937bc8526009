/*
 * Holds a list of path patterns and answers whether a given path matches any of them. It also
 * carries a parsed list and a path string, which only their accessors touch within this class.
 */
package com.drarenor.athena.agiledataquery.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并策略
 */
public class MergePolicy {
    /**
     * 解析结果
     */
    private List<Object> parsed;
    /**
     * 路径
     */
    private String path;
    /**
     * 合并模式
     */
    private List<String> mergePatterns;

    /**
     * The default policy matches every path through the single "*" pattern.
     */
    public MergePolicy() {
        this.parsed = new ArrayList<>();
        this.path = "";
        this.mergePatterns = new ArrayList<>();
        this.mergePatterns.add("*");
    }

    public MergePolicy(List<String> mergePatterns) {
        this.parsed = new ArrayList<>();
        this.path = "";
        // A null list becomes an empty one, and an empty list makes pathMatch return false for
        // every path.
        this.mergePatterns = mergePatterns != null ? mergePatterns : new ArrayList<>();
    }

    public List<Object> getParsed() {
        return parsed;
    }

    public void setParsed(List<Object> parsed) {
        this.parsed = parsed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getMergePatterns() {
        return mergePatterns;
    }

    public void setMergePatterns(List<String> mergePatterns) {
        this.mergePatterns = mergePatterns;
    }

    /**
     * 路径匹配
     */
    public boolean pathMatch(String path) {
        // Tests the argument, not the stored path field.
        if (mergePatterns == null || mergePatterns.isEmpty()) {
            return false;
        }
        
        for (String pattern : mergePatterns) {
            // Each "*" becomes ".*", and the result is used as a regex that must match the whole
            // path. So "user*" matches "userName" but not "theUser", and a "." in a pattern
            // matches any character.
            if ("*".equals(pattern) || path.matches(pattern.replace("*", ".*"))) {
                return true;
            }
        }
        return false;
    }
}
