/*
 * Contract that turns one ThemeMapReport, read within a BuildContext, into a single
 * AbstractComponent.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;

public interface AgileDataCardInterpreter {

    AbstractComponent interpreter(ThemeMapReport themeMapReport, BuildContext buildContext);

}
