package com.drarenor.athena.kmservice.action.execution;

import lombok.Data;

@Data
public class ProductNameGetter {
}
