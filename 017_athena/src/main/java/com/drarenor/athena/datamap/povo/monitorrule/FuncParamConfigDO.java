package com.drarenor.athena.datamap.povo.monitorrule;

import lombok.Data;

@Data
public class FuncParamConfigDO {
}
