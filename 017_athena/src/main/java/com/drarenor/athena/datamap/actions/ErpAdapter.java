package com.drarenor.athena.datamap.actions;

import lombok.Data;

@Data
public class ErpAdapter {
}
