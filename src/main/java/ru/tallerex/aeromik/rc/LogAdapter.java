/*
 * Keeps the exchange log as a growing list of strings, one row each, and shows them in a
 * RecyclerView.
 */
package ru.tallerex.aeromik.rc;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange log: one text row per frame sent or received.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {
    private final List<String> lines = new ArrayList<>();

    /**
     * Only the new last row is notified, so the rows already on screen are not rebound.
     */
    void add(String line) {
        lines.add(line);
        notifyItemInserted(lines.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The root of log_row must itself be a TextView, because the inflated view is cast to one.
        return new ViewHolder((TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.log_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.tvLine.setText(lines.get(i));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLine;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvLine = itemView;
        }
    }
}
