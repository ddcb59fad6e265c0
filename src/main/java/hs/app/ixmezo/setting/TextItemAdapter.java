/*
 * Adapts a list of strings to list rows, one per string. Each row is an ItemLabelView that
 * inflates item_one into itself and shows its string in itemOneTextView. Rows passed back by the
 * list are reused rather than inflated again.
 */
package hs.app.ixmezo.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.R;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter<String> {
    public TextItemAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemLabelView itemView;
        // A new row is inflated only when the list has none to recycle. Otherwise the recycled
        // view is cast back, which assumes the list only returns rows made here.
        if (convertView == null) {
            itemView = new ItemLabelView(getContext());
        } else {
            itemView = (ItemLabelView) convertView;
        }

        itemView.bindText(getItem(position));
        return itemView;
    }

    private class ItemLabelView extends LinearLayout {
        private TextView label;

        public ItemLabelView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the inflated content becomes children of this view before
            // findViewById looks up the label.
            inflater.inflate(R.layout.item_one, this, true);

            label = (TextView) findViewById(R.id.itemOneTextView);
        }

        public void bindText(String text) {
            label.setText(text);
        }
    }
}
