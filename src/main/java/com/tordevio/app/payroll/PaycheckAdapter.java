/*
 * Binds line items to RecyclerView rows, with one extra row on top while a header message is set.
 * Every position is shifted by headerCount, so with a message row 0 shows the message and row n
 * shows paycheck n-1; without one, positions and paychecks match one to one. Tapping a paycheck
 * row passes that row's LineItem to the selection listener given at construction.
 */
package com.tordevio.app.payroll;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

/**
 * Paycheck rows, label and formatted value, under an optional header message row.
 */
public class PaycheckAdapter extends RecyclerView.Adapter<PaycheckAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Replaced, not copied, by setPaychecks, and must not be null, since getItemCount reads its
     * size.
     */
    private List<LineItem> mPaychecks;
    private final PaycheckListFragment.PaycheckSelectionListener mListener;
    private String mHeaderMessage;

    public PaycheckAdapter(List<LineItem> paychecks, PaycheckListFragment.PaycheckSelectionListener listener) {
        mPaychecks = paychecks;
        mListener = listener;
    }

    public void setPaychecks(List<LineItem> paychecks) {
        mPaychecks = paychecks;
        notifyDataSetChanged();
    }

    /**
     * Setting null takes the header row away again; both setters redraw the whole list rather than
     * single rows.
     */
    public void setHeaderMessage(String headerMessage) {
        mHeaderMessage = headerMessage;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return mHeaderMessage == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: a message and three paychecks give four rows, and position 2 binds paycheck
        // index 1.
        return mPaychecks.size() + headerCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.header_sync_error : R.layout.list_item_paycheck;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            TextView error = holder.itemView.findViewById(R.id.label_error);
            error.setText(mHeaderMessage);
            // Made visible here, so the label shows even if the layout starts it hidden.
            error.setVisibility(View.VISIBLE);
            return;
        }
        LineItem item = mPaychecks.get(position - headerCount());
        ((TextView) holder.itemView.findViewById(R.id.paycheck_label)).setText(item.getLabel());
        ((TextView) holder.itemView.findViewById(R.id.paycheck_value)).setText(PaycheckHelper.formatValue(item));
        // Set again on each bind, so a recycled row reports the item it shows now, not the one it
        // held before.
        holder.itemView.setOnClickListener(v -> mListener.onPaycheckSelected(item));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
