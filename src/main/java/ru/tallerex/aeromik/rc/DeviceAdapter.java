/*
 * Shows saved devices in a RecyclerView and hands taps back to the screen through the
 * OnDeviceItemClick set with setInterface. The screen first loads the whole list with setDevices.
 * After that it changes one row at a time with setDevice and delDevice. Each change is made to the
 * same list the rows are drawn from and is followed by the matching notify call, so the
 * RecyclerView's positions stay in step with the list.
 */
package ru.tallerex.aeromik.rc;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tallerex.aeromik.rc.interfaces.OnDeviceItemClick;
import ru.tallerex.aeromik.rc.model.Device;

/**
 * Lists devices by alias, with the Bluetooth name and address under it. A device that is no longer
 * paired is drawn in color3 and the current one in color1.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setDevices runs. After setDevices this field refers
     * to the caller's own list, and setDevice and delDevice change that list in place.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Must be set before any row is tapped, because the click listeners in ViewHolder call it
     * without a null check.
     */
    private OnDeviceItemClick onDeviceItemClick;

    void setInterface(OnDeviceItemClick onDeviceItemClick) {
        this.onDeviceItemClick = onDeviceItemClick;
    }

    void setDevices(List<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    // -1 adds the device as a new row, any other position replaces that row
    void setDevice(Device device, int position) {
        // With two rows, -1 appends at index 2 and notifies an insert at 2. Any other value must
        // be an existing index, and the device there is overwritten in place.
        if (position == -1) {
            devices.add(device);
            notifyItemInserted(devices.size() - 1);
        } else {
            devices.set(position, device);
            notifyItemChanged(position);
        }
    }

    void delDevice(int position) {
        // Removing shifts every later row up by one; notifyItemRemoved tells the RecyclerView to
        // shift its rows the same way.
        devices.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final Device device = devices.get(i);
        viewHolder.tvAlias.setText(device.alias);
        viewHolder.tvName.setText(device.name + " " + device.address);
        // The deleted flag is checked first, so a device that is both deleted and active gets
        // color3. The last branch restores the layout's colors because holders are recycled and
        // would otherwise keep a color set for an earlier row.
        if (device.isDeleted)
            viewHolder.tvAlias.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color3));
        else if (device.isActive)
            viewHolder.tvAlias.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color1));
        else
            viewHolder.tvAlias.setTextColor(viewHolder.defaultColors);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAlias;
        TextView tvName;
        ColorStateList defaultColors;

        ViewHolder(View itemView) {
            super(itemView);
            tvAlias = itemView.findViewById(R.id.tvAlias);
            tvName = itemView.findViewById(R.id.tvName);
            // Read before any setTextColor call, so it holds the color from the layout that
            // onBindViewHolder falls back to.
            defaultColors = tvAlias.getTextColors();
            // The position is read when the tap happens, not when the row was bound, so inserts
            // and removals since binding are taken into account.
            itemView.setOnClickListener(v -> onDeviceItemClick.onClick(devices.get(getAdapterPosition())));
            itemView.setOnLongClickListener(v -> {
                final int position = getAdapterPosition();
                // The row view is passed along with the device and its position, so the caller can
                // anchor a menu to the row and later call setDevice or delDevice with the same
                // index. Returning true consumes the long press, so no click follows it.
                onDeviceItemClick.onLongClick(v, devices.get(position), position);
                return true;
            });
        }
    }
}
