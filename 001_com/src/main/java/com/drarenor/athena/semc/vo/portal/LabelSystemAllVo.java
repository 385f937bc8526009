/*
 * Carries one portal label system record, with Lombok supplying getters, setters, equals, hashCode
 * and toString, and Java serialization relying on the fixed serialVersionUID.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class LabelSystemAllVo implements Serializable {

    /**
     * Fixed so that adding or changing fields does not alter the serialization version and make
     * stored or sent instances fail to deserialize.
     */
    private static final long serialVersionUID = -3738695722337470207L;

    private Long id;
    private String name;
    private String nameTw;
    private Integer dataCategory;
    private Integer dataType;
    private String classicsIcon;
    private String icon;
    private Integer contentType;
    private List<Integer> dataCategoryList;
    private List<Integer> preDateTypeList;
    private Integer validStatus;
    private List<Long> idList;

}
