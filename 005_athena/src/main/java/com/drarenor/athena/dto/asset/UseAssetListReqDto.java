/*
 * Query options for listing usable assets: asset type and tenant range with defaults, search text,
 * and optional reference and copy filters.
 */
package com.drarenor.athena.dto.asset;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class UseAssetListReqDto {

    /**
     * range takes CUR_TENANT_RANGE (1, current tenant) or OTHER_TENANT_RANGE (2, other tenants),
     * as its schema describes.
     */
    public final static Integer CUR_TENANT_RANGE=1 ;
    public final static Integer OTHER_TENANT_RANGE=2 ;

    /**
     * type defaults to ALL_TYPE, which its schema says queries all types; DTD_TYPE is the other
     * listed value.
     */
    public final static String ALL_TYPE="ALL" ;
    public final static String DTD_TYPE="DTD" ;


    @Schema(description = "type=ALL|DTD,ALL查询所有")
    private String type = ALL_TYPE;
    @Schema(description = "1,2|1-查询当前租户的，2-查询其他租户")
    private Integer range = CUR_TENANT_RANGE;

    @Schema(description = "搜索内容")
    private String searchContent;

    /**
     * Boxed Booleans, so each filter can be left null as well as true or false.
     */
    @Schema(description = "筛选可引用")
    private Boolean canReference;
    @Schema(description = "筛选可复制")
    private Boolean canCopy;

}
