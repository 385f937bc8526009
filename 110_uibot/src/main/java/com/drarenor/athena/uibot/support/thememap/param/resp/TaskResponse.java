/*
 * Paged Task result inherited from BasePageResult, plus a string-keyed MetadataField map; equality
 * and hash ignore the superclass fields (callSuper = false).
 */
package com.drarenor.athena.uibot.support.thememap.param.resp;

import com.drarenor.athena.uibot.param.BasePageResult;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.Task;
import com.google.common.collect.Maps;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

/**
 * 銓缃憗瀣盦
 *
 */

@EqualsAndHashCode(callSuper = false)
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskResponse extends BasePageResult<Task> implements Serializable {
    private static final long serialVersionUID = -7451713348976806393L;

    /**
     * 銓缃憗瀣因繜
     */
    private Map<String, MetadataField> actionMetas;

    /**
     * A null field yields a new empty map on each call, so callers never get null, but entries
     * added to that map are not kept.
     */
    public Map<String, MetadataField> getActionMetas() {
        return Optional.ofNullable(actionMetas).orElse(Maps.newHashMap());
    }
}
