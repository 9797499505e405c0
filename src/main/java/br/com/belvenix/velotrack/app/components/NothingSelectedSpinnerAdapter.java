package br.com.belvenix.velotrack.app.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter with one extra first row, drawn from nothingSelectedLayout, whose id is
 * -1 so that the spinner starts with nothing chosen. Row p > 0 is the wrapped row p - 1.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    /**
     * Views are not recycled between the two kinds of row, so convertView is never passed on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getDropDownView(position - 1, null, parent);
    }

    /**
     * The "nothing selected" row cannot be picked from the list.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
