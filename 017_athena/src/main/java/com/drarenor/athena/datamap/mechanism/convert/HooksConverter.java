package com.drarenor.athena.datamap.mechanism.convert;

import lombok.Data;

@Data
public class HooksConverter {
}
