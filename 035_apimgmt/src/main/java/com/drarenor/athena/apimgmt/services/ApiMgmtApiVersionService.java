package com.drarenor.athena.apimgmt.services;

import org.springframework.stereotype.Service;

@Service
public class ApiMgmtApiVersionService {

    /**
     * A version "n.0" opens branch n.
     */
    public boolean judgeNewBranch(String pVersion) {
        // Only the suffix counts, so "2.0" and "1.2.0" open a branch and "1.10" does not; a null
        // version throws.
        return pVersion.endsWith(".0");
    }
}
