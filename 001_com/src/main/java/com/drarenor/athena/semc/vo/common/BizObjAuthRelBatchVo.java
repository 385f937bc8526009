/*
 * Groups a batch authorization request: a required list of object ids and separate lists of
 * organization, role and user grants, each grant validated in cascade.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class BizObjAuthRelBatchVo implements Serializable {
    /**
     * Validation rejects a null id list but accepts an empty one, while the three grant lists may
     * be null.
     */
    @Valid
    @NotNull(message = "{NotNull.Folder.id}")
    private List<Long> ids;

    @Valid
    private List<BizObjAuthRelVo> org;
    @Valid
    private List<BizObjAuthRelVo> role;
    @Valid
    private List<BizObjAuthRelVo> user;
}
