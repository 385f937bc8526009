/*
 * One static helper that copies an action's name into its locale response. It picks the
 * Traditional Chinese name for zh_TW when one exists.
 */
package com.drarenor.athena.kmservice.utils;

import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kmservice.action.execution.ProductNameGetter;

/**
 * Puts the locale's texts of an action's metadata into its locale response.
 */
public class MetadataTranslator {

    public static void translateField(GetActionLocaleResponseDTO localeResponseDTO, EspActionMetadataDTO metadataDTO,
                                      String locale, ProductNameGetter productNameGetter) {
        // With no response or no metadata there is nothing to fill, so the method returns without
        // changes.
        if (localeResponseDTO == null || metadataDTO == null) {
            return;
        }
        // For example, locale zh_TW with actionName_tw null falls back to actionName, and any
        // other locale always takes actionName.
        if ("zh_TW".equals(locale) && metadataDTO.getActionName_tw() != null) {
            localeResponseDTO.setActionName(metadataDTO.getActionName_tw());
        } else {
            localeResponseDTO.setActionName(metadataDTO.getActionName());
        }
    }
}
