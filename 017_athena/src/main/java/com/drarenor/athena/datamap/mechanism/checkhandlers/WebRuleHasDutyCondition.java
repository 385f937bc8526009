/*
 * Spring service for hasDuty checks that produces a JavaScript snippet. In the browser, the
 * snippet evaluates to whether the logged-in user's duty ids include the widget's expression
 * value.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class WebRuleHasDutyCondition implements CheckHandler {
    @Override
    public boolean accept(CheckWidget checkWidget) {
        // This is a case-sensitive match on the hasDuty name.
        return MechanismCheckType.hasDuty.name().equals(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        // browser-side check whether the logged-in user holds the given duty
        String template = "(function hasDuty(dutyId) {" +
"let ids = [];" +
"    try {" +
"        let dwUserInfo = sessionStorage.getItem('DwUserInfo');" +
"        let dwUserInfoObj = JSON.parse(dwUserInfo);" +
"        let duties = dwUserInfoObj.eoc.duties;" +
"        for (let duty of duties) {" +
"            ids.push(duty.id)" +
"        }" +
"    } catch (err) {" +
"        console.log(err)" +
"    }" +
"    return ids.includes(dutyId);" +
"})";
        // The expression is put in single quotes as the dutyId argument, so the function runs at
        // once. Any error reading or parsing the session entry is logged and leaves ids empty, so
        // the call returns false.
        String expression = template + "('"+checkWidget.getExpression()+"')";
        return expression;
    }
}
