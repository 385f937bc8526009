/*
 * BaseResultDTO typed so that its payload is a TmActivity.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

public class TmActivityDefinition extends BaseResultDTO<TmActivity> {
}
