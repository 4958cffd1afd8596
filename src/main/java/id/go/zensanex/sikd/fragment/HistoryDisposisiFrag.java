/*
 * Shows the disposition history held as a JSON list under the "histori" key of the "skid"
 * preferences, with no network request. A non-empty list is handed to AdapterListHistori with
 * listeners that do nothing, so tapping a row has no effect. When the key is absent or the list is
 * empty, the list is hidden and the txtTidakAda message is shown instead.
 */
package id.go.zensanex.sikd.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.adapter.AdapterListHistori;
import id.go.zensanex.sikd.helper.LineItemDecoration;
import id.go.zensanex.sikd.model.HistoryDisposisi;

import java.lang.reflect.Type;
import java.util.List;

public class HistoryDisposisiFrag extends Fragment {

    private RecyclerView recyclerView;
    private TextView txtTidakAda;
    /**
     * Stays null unless "histori" holds JSON, which initComponent checks for before building the
     * adapter.
     */
    List<HistoryDisposisi> items = null;
    private AdapterListHistori mAdapter;
    private String jsonHistory, tokenfix;
    private ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_disposisi, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayout.VERTICAL));
        // The list's size is fixed once the adapter is set, since nothing here adds or removes
        // rows later.
        recyclerView.setHasFixedSize(true);
        txtTidakAda = (TextView) view.findViewById(R.id.txtTidakAda);

        initComponent();

        return view;
    }

    private void initComponent() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("skid", Context.MODE_PRIVATE);
        jsonHistory = sharedPreferences.getString("histori", null);
        tokenfix = sharedPreferences.getString("tokenfix", null);

        if (jsonHistory != null){
            Gson gson = new Gson();
            Type listHistory = new TypeToken<List<HistoryDisposisi>>(){}.getType();
            // The TypeToken gives Gson the generic element type, so the entries come back as
            // HistoryDisposisi objects.
            items = gson.fromJson(jsonHistory, listHistory);
        }

        if (items != null && items.size() > 0){
            txtTidakAda.setVisibility(View.GONE);
            mAdapter = new AdapterListHistori(getContext(), items);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnClickListener(new AdapterListHistori.OnClickListener() {
                @Override
                public void onItemClick(View view, HistoryDisposisi obj, int pos) {

                }

                @Override
                public void onItemLongClick(View view, HistoryDisposisi obj, int pos) {

                }
            });

        } else if (items == null || items.size() == 0){
            // Both the absent and the empty case end here: the placeholder text becomes visible
            // and the RecyclerView is removed from the layout.
            txtTidakAda.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
