/*
 * Shows the comic library as a grid, with a header card for the comic last opened. fillRecent()
 * reads the path saved under "current" in the "pangview" preferences and looks it up in
 * ComicsDataModel. If no item is found, it collapses the header to zero height. Otherwise it
 * restores the height and fills in the title, page text and thumbnail, and a tap opens
 * ViewActivity at the saved page. fillRecent() runs on onStart and when the model reports
 * onInitialized. The other model callbacks are passed on to the grid adapter, and the floating
 * button adds a FileFragment.
 */
package net.jaldatia.pangview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.adapter.RecyclerViewAdapter;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.widget.GridImageView;

public class CardViewFragment extends Fragment implements ComicsDataChangedListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.header)
    RecyclerViewHeader mHeader;
    @BindView(R.id.container)
    CardView mRecentContainer;
    @BindView(R.id.image)
    GridImageView mRecentImageView;
    @BindView(R.id.text)
    TextView mRecentTitleView;
    @BindView(R.id.page)
    TextView mRecentPageView;

    RecyclerViewAdapter mAdapter;
    /**
     * The header's last positive height, kept while the header is collapsed so it can be restored;
     * 0 means none has been saved yet.
     */
    int mHeight;
    private Unbinder unbind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, null);
        unbind = ButterKnife.bind(this, view);

        mAdapter = new RecyclerViewAdapter();
        ComicsDataModel.getInstance().addListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Constants.GRID_COUNT));
        // The header is attached after the adapter and layout manager are set on the RecyclerView.
        mHeader.attachTo(mRecyclerView);
        return view;
    }

    private void fillRecent() {
        SharedPreferences prefs = getContext().getSharedPreferences("pangview", Context.MODE_PRIVATE);
        // When nothing has been saved, the lookup below uses an empty path.
        String path = prefs.getString("current", "");

        final ComicsData item = ComicsDataModel.getInstance().getItem(path);
        if(item == null) {
            // hide the header, remembering its height for later
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
            // The height is saved only when it is positive, so hiding an already collapsed header
            // doesn't overwrite the saved value with 0.
            if(layoutParams.height > 0) {
                mHeight = layoutParams.height;
            }

            layoutParams.height = 0;
            mHeader.setLayoutParams(layoutParams);
            return;
        } else {
            // Restores the height only if one was saved; if the header was never hidden, its
            // layout is left alone.
            if (mHeight != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
                layoutParams.height = mHeight;
                mHeader.setLayoutParams(layoutParams);
            }
        }
        // The corner radius of the recent card, set on each fill.
        int radius = 20;
        mRecentContainer.setRadius(radius);


        // Strips the extension, e.g. "vol1.zip" gives "vol1". A name without one is kept whole.
        String title = item.getName().replaceAll("\\.[^.]*$", "");
        mRecentTitleView.setText(title);

        // The current page is zero-based, so current page 4 with end page 20 shows "5 / 20".
        String show = String.valueOf(item.getCurrentPage() + 1) + " / " + String.valueOf(item.getEndPage());
        mRecentPageView.setText(show);

        // The old bitmap is cleared first, then loadBitmap is asked for the image at the saved
        // current page.
        mRecentImageView.setImageBitmap(null);
        mRecentImageView.loadBitmap(item.getPath(), item.getCurrentPage());

        mRecentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // Skips the launch when the fragment is detached or its activity is finishing.
                if (activity == null || activity.isFinishing()) {
                } else {

                    Intent intent = new Intent(activity, ViewActivity.class);
                    // Tells ViewActivity to load by file name and passes the path and saved page
                    // index, so the viewer reopens where reading stopped.
                    intent.putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
                    intent.putExtra("FILE_NAME", item.getPath());
                    intent.putExtra("PAGE_INDEX", item.getCurrentPage());

                    activity.startActivity(intent);
                }
            }
        });


    }

    @Override
    public void onDestroyView() {
        ComicsDataModel.getInstance().removeListener(this);
        unbind.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the viewer shows the updated recent comic and
        // page.
        fillRecent();
    }

    @Override
    public void onInitialized() {
        // Also runs once the model reports it is initialized, since the item lookup depends on the
        // model's data.
        fillRecent();
    }

    @Override
    public void onChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(int position) {
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onItemAdded(int position) {
        mAdapter.notifyItemInserted(position);
    }

    @Override
    public void onItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }


    @OnClick(R.id.fab)
    void onFabClicked() {
        FileFragment fileFragment = new FileFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // add rather than replace puts the FileFragment into fragmentContainer alongside this one,
        // tagged "file", and no back stack entry is added.
        transaction.add(R.id.fragmentContainer, fileFragment, "file");
        transaction.commit();

    }
}
