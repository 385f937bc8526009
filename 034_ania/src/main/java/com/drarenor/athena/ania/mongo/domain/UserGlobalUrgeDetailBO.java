/*
 * Lombok data holder pairing a count with an urge way code; chained accessors make each setter
 * return this.
 */
package com.drarenor.athena.ania.mongo.domain;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Data
@Accessors(chain = true)
public class UserGlobalUrgeDetailBO {

    /**
     * 次数
     */
    private Integer numberOfTime;

    /**
     * 催办方式
     */
    private Integer urgeWay;
}
