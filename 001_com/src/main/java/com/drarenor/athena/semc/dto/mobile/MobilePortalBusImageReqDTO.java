package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * portal业务图片-app轮播图表，接收入参
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MobilePortalBusImageReqDTO implements Serializable {

    /**
     * 图片Id（旧数据迁移过来的portal_related_application_images的主键;手机端查询写入时）
     */
    private String imageId;

    /**
     * 图片路径
     */
    private String imageUrl;

    /**
     * 跳转类型 0未启用跳转1h5跳转 2打开外部应用3app内打开其他业务应用 4仅查看图片不跳转
     */
    private Integer jumpType;

    /**
     * 跳转目标
     */
    private String jumpTarget;

    /**
     * 自建应用/标准应用ID
     */
    private Long customApplicationId;

}
