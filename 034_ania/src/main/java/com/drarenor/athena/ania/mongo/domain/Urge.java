/*
 * Plain Lombok data holder for an urge setting: repeat count, wait interval, start delay, an
 * on/off flag, a display code and a list of loosely typed JSON urge-type entries, with accessors,
 * both constructors and a builder generated.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Urge {

    /**
     * 催办次数
     */
    private Integer count;

    /**
     * 等待时间
     */
    private Integer intervalInMinutes;

    /**
     * 启动后
     */
    private Integer startAfter;


    /**
     * 是否生效
     */
    private Boolean effectiveStatus;

    /**
     * 催办方式展示用途
     */
    private Integer urgeWayShow;

    /**
     * 催办类型
     */
    private List<JSONObject> urgeTypes;

}
