/*
 * Binds each Contact to a row of the layout id given at construction, reusing recycled rows, and
 * collapses the block-reason line when a contact has none. Selection is a separate position set
 * that callers toggle one position at a time, read back whole, and reset, with no link to the row
 * views.
 */
package com.elnemex.call.blocker.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnemex.call.blocker.R;
import com.elnemex.call.blocker.models.Contact;

import java.util.ArrayList;

/**
 * Rows of stored numbers: name, number and, for the call log, why the call was blocked. Keeps the
 * positions selected for multi-delete.
 */
public class ListAdapter extends ArrayAdapter<Contact> {

    /**
     * Layout id for new rows, the same one handed to super.
     */
    private final int resource;
    /**
     * Holds only selected positions; an unselected one is deleted rather than stored as false, so
     * size() is the count of selected rows. Toggling 0, 2 and then 0 leaves {2}.
     */
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public ListAdapter(Context context, int resource, ArrayList<Contact> contacts) {
        super(context, resource, contacts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when the list has no view to recycle; attachToRoot is false because
            // the ListView adds the row itself.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Contact contact = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.number)).setText(contact.getNumber());
        TextView blockVia = (TextView) view.findViewById(R.id.block_via);
        blockVia.setText(contact.getBlockVia());
        // GONE rather than INVISIBLE, so a row with a null block reason takes no space for that
        // line.
        blockVia.setVisibility(contact.getBlockVia() == null ? View.GONE : View.VISIBLE);
        return view;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the array instead of clearing it, so an array got earlier from getSelectedIds keeps
     * its old positions.
     */
    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
    }
}
