/*
 * Binds a list of HistoryDisposisi to item_histori rows. Each bind fills the sender, receiver and
 * date fields and sets new tap and long-press handlers that carry the item and its position. The
 * listener is looked up when a row is touched, so setting it late still takes effect on rows
 * already shown.
 */
package id.go.zensanex.sikd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.model.HistoryDisposisi;

import java.util.List;

/**
 * Shows each past disposition as a row with who sent it, to whom and when, and reports a tap or a
 * long press on a row to the listener with the row position.
 */
public class AdapterListHistori extends RecyclerView.Adapter<AdapterListHistori.ViewHolder> {

    private Context ctx;
    /**
     * Stays null until setOnClickListener is called; while it is null, taps are dropped and long
     * presses go unhandled.
     */
    private OnClickListener onClickListener = null;
    private List<HistoryDisposisi> items;

    /**
     * The position passed to both callbacks is the one the row had when it was last bound.
     */
    public static interface OnClickListener {
        void onItemClick(View view, HistoryDisposisi obj, int pos);
        void onItemLongClick(View view, HistoryDisposisi obj, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAsal, txtTujuan, txtTanggal;

        public ViewHolder(View view) {
            super(view);
            txtAsal = (TextView) view.findViewById(R.id.txtAsal);
            txtTujuan = (TextView) view.findViewById(R.id.txtTujuan);
            txtTanggal = (TextView) view.findViewById(R.id.txtTanggal);
        }
    }

    /**
     * items must not be null, because getItemCount calls size on it; the list is held as given, so
     * changes need a notify call to show.
     */
    public AdapterListHistori(Context ctx, List<HistoryDisposisi> items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public AdapterListHistori.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, since RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_histori, parent, false);
        return new AdapterListHistori.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterListHistori.ViewHolder holder, final int position) {
        final HistoryDisposisi temp = items.get(position);
        holder.txtAsal.setText(temp.AsalDisposisi);
        holder.txtTujuan.setText(temp.TujuanDisposisi);
        // SignerDate is shown exactly as the server sent it, with no parsing or formatting.
        holder.txtTanggal.setText(temp.SignerDate);

        // New handlers on every bind keep a recycled row from reporting the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener == null) return;
                onClickListener.onItemClick(v, temp, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // false leaves the long press to the system; true consumes it, so no tap fires
                // after it.
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(v, temp, position);
                return true;
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus one, as List.get
     * does.
     */
    public HistoryDisposisi getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
