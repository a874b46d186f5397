/*
 * Lists one value table for a picker dialog, without the table's first entry, and reports a tapped
 * row's position through ValueInterface; type 3 rows show a rainbow color instead of text.
 */
package ru.tallerex.aeromik.rc;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ViewHolder> {
    private List<String> values;
    private ValueInterface valueInterface;
    private int[] rainbow;
    private int type;

    ValueAdapter(int type, List<String> values, int[] rainbow) {
        // This subList view drops the "-" entry, so row i is table index i+1.
        this.values = values.subList(1, values.size());
        this.rainbow = rainbow;
        this.type = type;
    }

    void setValueInterface(ValueInterface valueInterface) {
        this.valueInterface = valueInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.value_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The position is stored so the holder's single click listener reports the row it
        // currently shows.
        viewHolder.position = i;
        // rainbow needs at least one entry per row.
        if (type == 3)
            viewHolder.tvValue.setBackgroundColor(rainbow[i]);
        else
            viewHolder.tvValue.setText(values.get(i));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    interface ValueInterface {
        void onChoose(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvValue;
        int position;

        ViewHolder(View itemView) {
            super(itemView);
            tvValue = itemView.findViewById(R.id.tvValue);
            // setValueInterface must run before any tap, since the listener calls valueInterface
            // directly.
            tvValue.setOnClickListener(v -> valueInterface.onChoose(position));
        }
    }
}
