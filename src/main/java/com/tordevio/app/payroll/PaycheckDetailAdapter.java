package com.tordevio.app.payroll;

import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

/**
 * Line item rows, as paycheck rows; only a line item with line items of its own can be opened.
 */
public class PaycheckDetailAdapter extends PaycheckAdapter {
    public PaycheckDetailAdapter(List<LineItem> items, PaycheckDetailFragment.LineItemSelectionListener listener) {
        super(items, item -> {
            if (item.getLineItems() != null && !item.getLineItems().isEmpty()) {
                listener.onItemSelected(item);
            }
        });
    }
}
