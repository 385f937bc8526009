package com.drarenor.athena.semc.entity.applink;

import lombok.Data;

import java.util.List;

/**
 * 切換應用/功能連結列表
 */
@Data
public class AppLinkListDTO {

    /**
     * 最近使用
     */
    private List<AppLinkDTO> latest;

    /**
     * 全部
     */
    private List<AppLinkGroupDTO> all;

}
