/*
 * Drives a RecyclerView of brand rows and letter headers, with search and tap-to-open. The full
 * list stays in allItems, while shown is the list the adapter counts and binds. getFilter builds a
 * new list from allItems in performFiltering, which Filter runs on a worker thread. publishResults
 * then swaps that list into shown, redraws, and tells the TvFindCallback whether anything matched.
 * onBindViewHolder sets each row's text, weight and click, and a tap goes through openBrand, which
 * subclasses override to choose another screen.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Main_Activity;
import caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Tabs_Activity;
import caltavo.universal.smart.tv.remote.control.R;
import model.BrandItem;
import remotes.IrRemotesKt;

/**
 * The IR brand list: letter headers and brands. The filter keeps the brands whose name holds the
 * search text (no headers), and tells the callback whether any matched. A tap on a brand opens its
 * IR remotes.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.Holder> implements Filterable {
    /**
     * Every search starts from this list, never from the filtered one, so clearing the query can
     * always bring back all rows.
     */
    private final ArrayList<BrandItem> allItems;
    private final TvFindCallback callback;
    /**
     * Starts as the same list object as allItems; after each search it is the filter's new list,
     * and positions index into it.
     */
    private ArrayList<BrandItem> shown;

    public BrandAdapter(ArrayList<BrandItem> items, TvFindCallback callback) {
        this.allItems = items;
        this.shown = items;
        this.callback = callback;
    }

    /** Opens the screen of the tapped brand: a popular brand's remote, or the tabs of another brand's remotes. */
    protected void openBrand(Context context, String brandName) {
        // A brand for which popularBrandRemote returns non-null opens Berry_IR_Main_Activity, and
        // any other brand opens Berry_IR_Tabs_Activity; both get the name under the "brand_name"
        // extra.
        Class<?> screen = IrRemotesKt.popularBrandRemote(brandName) != null
                ? Berry_IR_Main_Activity.class : Berry_IR_Tabs_Activity.class;
        context.startActivity(new Intent(context, screen).putExtra("brand_name", brandName));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BrandItem item = shown.get(position);
        holder.name.setText(item.name);
        // Both branches set a style, because a recycled holder may last have shown the other kind
        // of row.
        holder.name.setTypeface(null, item.isHeader ? Typeface.BOLD : Typeface.NORMAL);
        // Headers get a null listener so a recycled holder that last showed a brand stops reacting
        // to taps; the lambda captures this bind's item, so a tap opens the brand the row shows
        // now.
        holder.itemView.setOnClickListener(item.isHeader ? null : v -> openBrand(v.getContext(), item.name));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Trimmed and lowercased with Locale.ROOT, as each name is below, so " SAM"
                // becomes "sam" and matches "Samsung" regardless of case or spaces.
                String query = text.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<BrandItem> found = new ArrayList<>();
                for (BrandItem item : allItems) {
                    // An empty query keeps every item, headers included, which restores the full
                    // list; otherwise headers are dropped and brands are kept by substring, in
                    // allItems order.
                    if (query.isEmpty() || !item.isHeader && item.name.toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                shown = (ArrayList<BrandItem>) results.values;
                notifyDataSetChanged();
                // With an empty query, count is the full list size, so the callback gets true
                // unless the list itself is empty.
                callback.onTvFindResult(results.count > 0);
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.brand_name);
        }
    }

    public interface TvFindCallback {
        void onTvFindResult(boolean isTVFind);
    }
}
