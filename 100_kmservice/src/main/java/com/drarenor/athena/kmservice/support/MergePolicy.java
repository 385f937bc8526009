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

    private List<String> excludes = Arrays.asList("id","code","priority","score","tenantId");

    /**
     * True if any pattern matches; an empty regs list never matches.
     */
    public boolean pathMatch(String targetPath){
        for (String reg : regs) {
            if(match(targetPath,reg))
                return true;
        }
        return false;
    }

    // a path matches when it is a prefix of the pattern or matches it as a regex
    private boolean match(String path, String regx){
        if(null==path || null == regx)
            return false;
        // Example: path "a.b" matches pattern "a.b.c" as a prefix; a null path or pattern never
        // matches.
        return regx.startsWith(path) || path.matches(regx);
    }


}
