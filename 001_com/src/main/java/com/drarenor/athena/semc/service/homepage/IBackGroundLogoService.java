/*
 * Declares reading and saving a BackGroundLogo, where saving hands a BackGroundLogo back.
 */
package com.drarenor.athena.semc.service.homepage;

import com.drarenor.athena.semc.entity.homepage.BackGroundLogo;

public interface IBackGroundLogoService {
    BackGroundLogo getBackGroundLogo();
    BackGroundLogo saveBackGroundLogo(BackGroundLogo logo);
}
