/*
 * Binds a list of DisDocInfo to item_disposisi rows. Each bind fills three text views and sets new
 * tap and long-press handlers that pass on the item and its position. The listener field is read
 * when a row is touched, not when it is bound, so it can be set before or after the list shows.
 */
package id.go.zensanex.sikd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.model.DisDocInfo;

import java.util.List;

/**
 * Shows each disposition as a row with its letter's sender and subject and the role that sent it,
 * and reports a tap or a long press on a row to the listener with the row position.
 */
public class AdapterListDisposisi extends RecyclerView.Adapter<AdapterListDisposisi.ViewHolder> {

    private Context ctx;
    /**
     * Null until setOnClickListener is called; while it is null, taps do nothing and long presses
     * are left unhandled.
     */
    private OnClickListener onClickListener = null;
    private List<DisDocInfo> items;

    /**
     * Both callbacks get the touched row's view, its item, and the position the row had when it
     * was bound.
     */
    public static interface OnClickListener {
        void onItemClick(View view, DisDocInfo obj, int pos);
        void onItemLongClick(View view, DisDocInfo obj, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAsal, txtIsi, txtAsalDisposisi;

        public ViewHolder(View view) {
            super(view);
            txtAsal = (TextView) view.findViewById(R.id.txtAsal);
            txtIsi = (TextView) view.findViewById(R.id.txtIsi);
            txtAsalDisposisi = (TextView) view.findViewById(R.id.txtAsalDisposisi);
        }
    }

    /**
     * items must not be null, since getItemCount calls size on it; the list is held as given, so
     * changes to it show only after a notify call.
     */
    public AdapterListDisposisi(Context ctx, List<DisDocInfo> items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public AdapterListDisposisi.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disposisi, parent, false);
        return new AdapterListDisposisi.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterListDisposisi.ViewHolder holder, final int position) {
        // Each item needs a non-null documentDetail, since the sender and subject come from the
        // letter inside it.
        final DisDocInfo temp = items.get(position);
        holder.txtAsal.setText(temp.documentDetail.AsalDoc);
        holder.txtIsi.setText(temp.documentDetail.IsiDoc);
        holder.txtAsalDisposisi.setText(temp.AsalDisposisi);

        // Handlers are replaced on every bind, so a recycled row reports only its current item.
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
                // Returning false leaves the long press unhandled; returning true consumes it, so
                // no tap follows.
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(v, temp, position);
                return true;
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size minus one, as List.get
     * does.
     */
    public DisDocInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
