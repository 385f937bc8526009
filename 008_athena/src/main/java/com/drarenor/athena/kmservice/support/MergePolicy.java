/*
 * Holds path patterns, a set of parsed objects, a path string and a default exclude list of five
 * field names. pathMatch tests a path against the patterns.
 */
package com.drarenor.athena.kmservice.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class MergePolicy {

    private List<String> regs = new ArrayList<>();
    private Set<Object> parsed = new HashSet<>();
    private String path = "";
    private List<String> excludes = Arrays.asList("id", "code", "priority", "score", "tenantId");

    /**
     * Stops at the first matching pattern, and an empty list gives false.
     */
    public boolean pathMatch(String p) {
        for(String reg: regs) {
            if(match(p, reg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches if the pattern starts with the path or the whole path fits it as a regex. For
     * example, "a.b" matches "a.b.c" as a prefix. A null path or pattern never matches.
     */
    private boolean match(String path, String regx) {
        if(null == path || null == regx) {
            return false;
        }
        return regx.startsWith(path) || path.matches(regx);
    }
}
