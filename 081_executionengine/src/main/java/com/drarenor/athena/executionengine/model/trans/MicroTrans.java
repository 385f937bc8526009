package com.drarenor.athena.executionengine.model.trans;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A trans rule: its steps and the orders linking them.
 */
@Data
public class MicroTrans {
    private List<StepElement> step;
    private List<OrderElement> order;

    /**
     * Links the steps one after the other in list order.
     */
    public static List<OrderElement> buildOrderListByStepList(List<StepElement> steps) {
        // n steps give n-1 orders, each linking a step to the next. For example, steps a, b, c
        // give a→b and b→c. An empty or single-step list gives no orders, and a null list throws.
        List<OrderElement> orders = new ArrayList<>();
        for (int i = 1; i < steps.size(); i++) {
            OrderElement order = new OrderElement();
            order.setFrom(steps.get(i - 1).getName());
            order.setTo(steps.get(i).getName());
            orders.add(order);
        }
        return orders;
    }
}
