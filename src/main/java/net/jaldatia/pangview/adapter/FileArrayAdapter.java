/*
 * Feeds a ListView with file-browser rows built from a list of FileItem given through setItems.
 * Each row shows the item's name and data, with an icon chosen by three cases: directory,
 * unsupported file, or supported file that is checked or unchecked. Clicking a directory passes
 * its path to the listener set with setOnDirectoryClickListener. Clicking a supported file flips
 * its check and redraws the list. The direct button on a supported file opens the viewer at the
 * first page.
 */
package net.jaldatia.pangview.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.listener.OnDirectoryClickListener;
import net.jaldatia.pangview.model.FileItem;

public class FileArrayAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before setItems is called. setItems keeps a reference to the
	 * caller's list, so later changes to that list appear after notifyDataSetChanged.
	 */
	private List<FileItem> items = new ArrayList<>();

	/**
	 * Called with the directory's path when a directory row is clicked, so it must be set before
	 * such a click can happen.
	 */
	OnDirectoryClickListener mListener;

	public void setItems(List<FileItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Child views are looked up only when a row is first inflated. Recycled rows get them back
		// from the tags.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.file_view, null);
			TextView text1 = (TextView) v.findViewById(R.id.TextView01);
			TextView text2 = (TextView) v.findViewById(R.id.TextView02);
			Button directButton = (Button) v.findViewById(R.id.directView);
			ImageView imageCheck = (ImageView) v.findViewById(R.id.fd_Icon1);

			// child views are cached as tags on the recycled row
			v.setTag(R.id.TextView01, text1);
			v.setTag(R.id.TextView02, text2);
			v.setTag(R.id.directView,directButton);
			v.setTag(R.id.fd_Icon1, imageCheck);

		}

		// A null entry skips all binding and returns the row unchanged.
		final FileItem item = items.get(position);
		final Context context = v.getContext();
		if (item != null) {
			TextView text1 = (TextView) v.getTag(R.id.TextView01);
			TextView text2 = (TextView) v.getTag(R.id.TextView02);
			ImageView imageCheck = (ImageView) v.getTag(R.id.fd_Icon1);
			Button directButton =(Button) v.getTag(R.id.directView);


			// Every branch sets the icon, the button visibility and the row click listener. A
			// recycled row therefore never keeps state from a different kind of item.
			if (item.isDirectory()) {
				imageCheck.setImageResource(R.drawable.directory_icon);
				directButton.setVisibility(View.GONE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.clicked(item.getPath());
					}
				});
			} else {
				if (!item.isSupport()) {
					imageCheck.setImageResource(android.R.drawable.ic_dialog_alert);
					directButton.setVisibility(View.GONE);
					// Unsupported files get no click handler, so clicking them does nothing.
					v.setOnClickListener(null);
				} else {

					if (item.isChecked()) {
						imageCheck.setImageResource(R.drawable.check);
						directButton.setVisibility(View.VISIBLE);
					} else {
						imageCheck.setImageResource(R.drawable.uncheck);
						directButton.setVisibility(View.VISIBLE);
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips the item's own check flag, then redraws every row so this
							// row's icon matches the new state.
							item.setCheck(!item.isChecked());
							FileArrayAdapter.this.notifyDataSetChanged();
						}
					});

				}
			}

			// Set for every item, but the button is visible only for supported files.
			directButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context, ViewActivity.class);
								intent.putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
								intent.putExtra("FILE_NAME", item.getPath());
								// The direct button always opens the file from page 0.
								intent.putExtra("PAGE_INDEX", 0);
								context.startActivity(intent);
							}
						});

			if (text1 != null)
				text1.setText(item.getName());
			if (text2 != null)
				text2.setText(item.getData());
		}
		return v;
	}

	public void setOnDirectoryClickListener(OnDirectoryClickListener listener) {
		mListener = listener;
	}
}
