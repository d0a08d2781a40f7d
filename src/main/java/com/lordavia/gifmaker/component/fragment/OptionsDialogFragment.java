/*
 * Dialog that lists OptionItems in a vertical RecyclerView with one entry marked as selected.
 * Tapping an entry hands it, together with the caller tag, to the listener and closes the dialog.
 * Every input travels in the arguments bundle that newInstance builds and onViewCreated reads
 * back.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.adapter.SimpleOptionsAdapter;
import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;

public class OptionsDialogFragment extends BaseDialogFragment {

    private SimpleOptionsAdapter adapter;
	/**
	 * Tag returned with each choice so the receiver can tell which request the answer belongs to.
	 */
	private String caller;

	private RecyclerView recyclerView;

	/**
	 * The keys "_title", "_caller", "_selectedItem" and "_items" must match the ones read in
	 * onViewCreated.
	 */
	public static final DialogFragment newInstance(String caller, String title, String selectedItem, ArrayList<OptionItem> items) {
		OptionsDialogFragment fragment = new OptionsDialogFragment();
		Bundle args = new Bundle();
		args.putString("_title", title);
		args.putString("_caller", caller);
		args.putString("_selectedItem", selectedItem);
		args.putParcelableArrayList("_items", items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override protected int getWindowHeight() {
		// The window height is the dialog_max_height dimension converted to pixels.
		return getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_max_height);
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_option_item;
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		((TextView)rootView.findViewById(R.id.tv_title)).setText(getArguments().getString("_title"));
		caller = getArguments().getString("_caller");

		recyclerView = rootView.findViewById(R.id.list);
		adapter = new SimpleOptionsAdapter();
		adapter.setItems(getArguments().getParcelableArrayList("_items"));
		// Marks the entry given as "_selectedItem" in the adapter before the list is attached.
		adapter.setSelectedValue(getArguments().getString("_selectedItem"));
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

		adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				// listener is not declared in this class, so it comes from the superclass. When it
				// is null, a tap only dismisses the dialog.
				if(listener != null) {
					listener.setOption(caller, (OptionItem) adapter.getItem(position));
				}
				// The dialog is dismissed whether or not a listener received the choice.
				dismiss();
			}
		});
	}
}
