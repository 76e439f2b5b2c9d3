/*
 * Builds list_multi rows showing number, type and date, and wires each row's CheckBox to its
 * Contact's selected flag. Because each pick is written into the Contact rather than kept in the
 * view, it survives row recycling and can be read back from the contacts list passed in.
 */
package com.elnemex.call.blocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnemex.call.blocker.R;
import com.elnemex.call.blocker.models.Contact;

import java.util.ArrayList;

/**
 * Rows of numbers to pick from, each with a CheckBox that marks its contact as selected.
 */
public class MultiListAdapter extends ArrayAdapter<Contact> {

    public MultiListAdapter(Context context, ArrayList<Contact> contacts) {
        // The layout is fixed here and given to super, while getView inflates the same layout
        // itself.
        super(context, R.layout.list_multi, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_multi, parent, false);
        }
        // Final so the listener below can capture the contact this row shows now.
        final Contact contact = getItem(position);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        // A recycled row still has the listener of the contact it showed before.
        check.setOnCheckedChangeListener(null);
        // Runs while no listener is set, so restoring the stored state writes back into no
        // contact.
        check.setChecked(contact.isSelected());
        // A fresh listener on every bind writes only into this position's contact; a tap on a
        // recycled row can't change the contact that row showed before.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                contact.setSelected(checked);
            }
        });
        ((TextView) view.findViewById(R.id.number)).setText(contact.getNumber());
        ((TextView) view.findViewById(R.id.type)).setText(contact.getType());
        ((TextView) view.findViewById(R.id.date)).setText(contact.getDate());
        return view;
    }
}
