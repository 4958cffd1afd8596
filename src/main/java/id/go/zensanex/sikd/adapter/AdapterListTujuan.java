/*
 * Binds a list of Roles to checkbox rows that each show the role's Singkatan, and records which
 * adapter positions are ticked in a SparseBooleanArray. When the user taps a box, the map is
 * updated first and then the registered listener hears onItemClick or onItemUnclick.
 * toggleSelection and clearSelections change the same map from outside and rebind rows so the
 * boxes follow it. getSelectedItems and getSelectedItemCount read the map back for the caller.
 */
package id.go.zensanex.sikd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.model.Roles;

import java.util.ArrayList;
import java.util.List;

public class AdapterListTujuan extends RecyclerView.Adapter<AdapterListTujuan.ViewHolder> {

    private Context ctx;
    private OnClickListener onClickListener = null;
    private List<Roles> items;
    private int current_selected_idx = -1;
    /**
     * Keyed by adapter position and holding only true entries, because every write is either
     * put(pos, true) or delete(pos); an unticked row has no key at all.
     */
    private SparseBooleanArray selected_items;

    /**
     * onItemClick fires when a box becomes checked, onItemUnclick when it becomes unchecked, and
     * onItemLongClick on a long press of the box.
     */
    public static interface OnClickListener {
        void onItemClick(View view, Roles obj, int pos);
        void onItemUnclick(View view, Roles obj, int pos);
        void onItemLongClick(View view, Roles obj, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cbText;
        public CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            cbText = (TextView) view.findViewById(R.id.cbText);
            cbSelect = (CheckBox) view.findViewById(R.id.cbSelect);
        }
    }

    /**
     * The list is held by reference, so removeData changes the caller's list too.
     */
    public AdapterListTujuan(Context ctx, List<Roles> roleslist) {
        this.ctx = ctx;
        this.items = roleslist;
        selected_items = new SparseBooleanArray();
    }

    @Override
    public AdapterListTujuan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkbox, parent, false);
        return new AdapterListTujuan.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterListTujuan.ViewHolder holder, final int position) {

        final Roles temp = items.get(position);
        holder.cbText.setText(temp.Singkatan);

        // The activated and checked states follow selected_items by position, so a recycled row
        // shows its own tick rather than the last row's.
        holder.cbSelect.setActivated(selected_items.get(position, false));
        holder.cbSelect.setChecked(selected_items.get(position, false));

        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this listener runs, the CheckBox has already flipped its own state,
                // so isChecked gives the state after the tap.
                if (holder.cbSelect.isChecked()) {
                    selected_items.put(position, true);
                } else {
                    selected_items.delete(position);
                }
                // The selection map is updated before this check, so ticks are tracked even when
                // no listener is registered.
                if (onClickListener == null) return;
                if (holder.cbSelect.isChecked()){
                    onClickListener.onItemClick(v, temp, position);
                }else {
                    onClickListener.onItemUnclick(v, temp, position);
                }

            }
        });

        holder.cbSelect.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when nobody is listening.
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(v, temp, position);
                return true;
            }
        });
    }

    public Roles getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An absent key counts as unselected. Only row pos is rebound, which refreshes its activated
     * and checked states.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    /**
     * Because only true entries are stored, the map's size equals the number of ticked rows.
     */
    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order. Ticking
     * row 3 and then row 1 gives [1, 3].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    public void removeData(int position) {
        items.remove(position);
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

}
