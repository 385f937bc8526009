package com.drarenor.athena.dtdapp.pojo.dto.zt;

import lombok.Data;

@Data
public class ZtProjectDTO {
}
