package com.elnemex.call.blocker;

import android.support.v4.app.ListFragment;

import com.elnemex.call.blocker.adapters.ListAdapter;
import com.elnemex.call.blocker.db.DatabaseHelper;

/**
 * Blocked-call log tab: the call_logs rows that CallReceiver writes, newest first, reloaded on
 * every resume.
 */
public class FragmentCallLog extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(new ListAdapter(getActivity(), R.layout.list_single,
                new DatabaseHelper(getActivity()).getAllContacts("call_logs")));
    }
}
