package com.drarenor.athena.semc.dto.homepage;

import lombok.Data;

import java.io.Serializable;

@Data
public class HomeSearchReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
