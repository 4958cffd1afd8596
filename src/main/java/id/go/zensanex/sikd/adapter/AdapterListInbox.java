/*
 * Binds a list of DocumentDetail to item_inbox rows. Each bind fills four text views and sets new
 * tap and long-press handlers that hand the letter and its position to the listener. Because the
 * listener is read at touch time, it may be set before or after the adapter is attached.
 */
package id.go.zensanex.sikd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.model.DocumentDetail;

import java.util.List;

/**
 * Shows each letter as a row with its sender, number, subject and date, and reports a tap or a
 * long press on a row to the listener with the row position.
 */
public class AdapterListInbox extends RecyclerView.Adapter<AdapterListInbox.ViewHolder> {

    private Context ctx;
    /**
     * Null until setOnClickListener is called; while null, taps do nothing and long presses stay
     * unhandled.
     */
    private OnClickListener onClickListener = null;
    private List<DocumentDetail> items;

    /**
     * Both callbacks receive the position the row had at its last bind.
     */
    public static interface OnClickListener {
        void onItemClick(View view, DocumentDetail obj, int pos);
        void onItemLongClick(View view, DocumentDetail obj, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAsal, txtNomor, txtIsi, txtTanggal;

        public ViewHolder(View view) {
            super(view);
            txtAsal = (TextView) view.findViewById(R.id.txtAsal);
            txtNomor = (TextView) view.findViewById(R.id.txtNomor);
            txtIsi = (TextView) view.findViewById(R.id.txtIsi);
            txtTanggal = (TextView) view.findViewById(R.id.txtTanggal);
        }
    }

    /**
     * items must not be null, since getItemCount calls size on it; the list is held as given, so
     * later changes need a notify call to show.
     */
    public AdapterListInbox(Context ctx, List<DocumentDetail> items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public AdapterListInbox.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view on its own.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        return new AdapterListInbox.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterListInbox.ViewHolder holder, final int position) {
        final DocumentDetail temp = items.get(position);
        // All four fields are shown as received; TglDoc is not parsed or formatted.
        holder.txtAsal.setText(temp.AsalDoc);
        holder.txtNomor.setText(temp.NomorDoc);
        holder.txtIsi.setText(temp.IsiDoc);
        holder.txtTanggal.setText(temp.TglDoc);

        // Handlers are set again on each bind, so a recycled row never reports the letter it held
        // before.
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
                // Returning false leaves the long press to the system; returning true consumes it,
                // so no tap follows.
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
    public DocumentDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
