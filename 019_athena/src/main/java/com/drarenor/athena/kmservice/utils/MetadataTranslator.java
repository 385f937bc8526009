package com.drarenor.athena.kmservice.utils;

import lombok.Data;

@Data
public class MetadataTranslator {
}
