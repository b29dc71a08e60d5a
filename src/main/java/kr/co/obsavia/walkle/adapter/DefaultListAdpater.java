/*
 * Shows a list of strings, each in a single-label row.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.obsavia.walkle.R;

public class DefaultListAdpater extends BaseAdapter {

    private Context m_context;
    private ArrayList<String> m_arrStrs;

    public DefaultListAdpater(Context context, ArrayList<String> arrStrs) {
        this.m_context = context;
        this.m_arrStrs = arrStrs;
    }

    @Override
    public int getCount() {
        return m_arrStrs.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrStrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row caches its label under the label's own id as a tag, so a recycled row is only
     * given new text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {

            view = LayoutInflater.from(m_context).inflate(R.layout.item_default_list, null);

            view.setTag(R.id.DefaultListItem_Label, view.findViewById(R.id.DefaultListItem_Label));
        }

        TextView label = (TextView) view.getTag(R.id.DefaultListItem_Label);
        label.setText((String) getItem(position));

        return view;
    }

}
