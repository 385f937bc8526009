/*
 * Holds review and confirmed url settings plus a batch number, and turns each comma-separated url
 * into a list through the shared static split.
 */
package com.drarenor.athena.apimgmt.infra.prop;

import cn.hutool.core.util.StrUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class ApiMgmtMdcProp {
    /**
     * Starts non-null, so the list getters get a Val even when no url is bound.
     */
    private Val review = new Val();
    private Val confirmed = new Val();
    private Integer batchNum;

    /**
     * Splits the comma-separated url of the given value into trimmed parts.
     */
    public static List<String> split(Val val) {
        // A null Val or null url gives an empty list; a url of "a, b" gives [a, b].
        return Optional.ofNullable(val).map(Val::getUrl)
                .map(v -> StrUtil.splitTrim(v, ","))
                .orElse(Collections.emptyList());
    }

    public List<String> getConfirmedUrlList() {
        return split(confirmed);
    }

    public List<String> getReviewUrlList() {
        return split(review);
    }

    @Data
    public static class Val {
        private String url;
    }
}
