/*
 * Request body holding a list of custom layout entries, each checked as a nested bean.
 */
package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class PortalLayoutCustomReq {

    /**
     * 自定义元件
     */
    @Valid
    private List<PortalLayoutCustomInfo> portalLayoutInfo;

    @Data
    public static class PortalLayoutCustomInfo {
        private Long portalLayoutId;
        private Long id;
        @NotNull(message = "the label position cannot be empty")
        private Integer labelIndex;
        private Integer componentSource;
    }

}
