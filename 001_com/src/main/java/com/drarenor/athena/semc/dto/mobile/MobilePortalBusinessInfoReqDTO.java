/*
 * Serializable request object holding a business block's style code, background colour and image
 * list; Lombok generates its accessors, builder and both constructors.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobilePortalBusinessInfoReqDTO implements Serializable {

    private Integer busStyle;
    private String busBgColor;
    List<MobilePortalBusImageReqDTO> imageList;

}
