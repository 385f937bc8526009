package com.drarenor.athena.datamap.supports;

import lombok.Data;

@Data
public class EocInfoLocal {
}
