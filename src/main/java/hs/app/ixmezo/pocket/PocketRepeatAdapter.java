/*
 * List adapter that shows each Pair's key as a single text row. It inflates item_one into a
 * private LinearLayout subclass and reuses recycled rows.
 */
package hs.app.ixmezo.pocket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.R;
import hs.app.ixmezo.model.Pair;

import java.util.List;

public class PocketRepeatAdapter extends ArrayAdapter<Pair> {
    public PocketRepeatAdapter(Context context, int textViewResourceId, List<Pair> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PocketItemView itemView;

        // The cast is valid because this adapter only ever returns PocketItemView rows.
        if (convertView == null)
            itemView = new PocketItemView(getContext());
        else
            itemView = (PocketItemView) convertView;

        // Only the key is shown; the Pair's count is never displayed.
        itemView.setLabel(getItem(position).getKey());

        return itemView;
    }

    private class PocketItemView extends LinearLayout {
        private TextView label;

        public PocketItemView(Context context) {
            super(context);

            LayoutInflater  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the inflated layout becomes a child of this view and
            // findViewById below can find the label in it.
            inflater.inflate(R.layout.item_one, this, true);

            label = (TextView) findViewById(R.id.itemOneTextView);
        }

        public void setLabel(String text) {
            label.setText(text);
        }
    }
}
