/*
 * Shows the comics library as a one-column list fed by ListViewAdapter, with a header card for the
 * comic last opened. The fragment listens to the ComicsDataModel singleton from onCreateView to
 * onDestroyView and turns its change callbacks into adapter notifications. fillRecent looks up the
 * comic whose path is saved under "current" and either collapses the header or shows its name,
 * page and thumbnail, opening ViewActivity on tap. It runs on view creation, on every onStart and
 * when the model reports it is initialized; the floating button lays FileFragment over the
 * fragment container.
 */
package net.jaldatia.pangview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import butterknife.Unbinder;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.adapter.ListViewAdapter;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.widget.GridImageView;

public class ListViewFragment extends Fragment implements ComicsDataChangedListener {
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

    /**
     * Last positive header height seen when collapsing, used to restore the header; stays 0 until
     * the header has been collapsed from a positive height.
     */
    int mHeight;

    ListViewAdapter mAdapter;
    private Unbinder unbind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listview, null);

        unbind = ButterKnife.bind(this, root);

        mAdapter = new ListViewAdapter();
        // Registered here and removed in onDestroyView, so model callbacks reach this fragment
        // only while its bound views exist.
        ComicsDataModel.getInstance().addListener(this);

        mRecyclerView.setAdapter(mAdapter);
        // A span count of 1 lays the items out in a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses add rather than replace: FileFragment is drawn over the current contents
                // under the tag "file", and no back stack entry is made.
                Fragment fragment = new FileFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.add(R.id.fragmentContainer, fragment, "file");
                transaction.commit();
            }
        });

        mHeader.attachTo(mRecyclerView);

        fillRecent();

        return root;
    }

    @Override
    public void onDestroyView() {
        ComicsDataModel.getInstance().removeListener(this);

        unbind.unbind();

        super.onDestroyView();
    }

    private void fillRecent() {
        String path = getContext().getSharedPreferences("pangview", Context.MODE_PRIVATE)
                .getString("current", "");
        final ComicsData item = ComicsDataModel.getInstance().getItem(path);
        // When the model has no item for the saved path, the header is collapsed.
        if (item == null) {
            // Collapse the header, remembering its height for later
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
            // E.g. a header 240 px high is collapsed: mHeight becomes 240 and the height 0; a
            // later collapse sees 0 and keeps 240.
            if (params.height > 0)
                mHeight = params.height;
            params.height = 0;
            mHeader.setLayoutParams(params);
        } else {
            // Restores the remembered height; while mHeight is 0 the header keeps its current
            // params.
            if (mHeight != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
                params.height = mHeight;
                mHeader.setLayoutParams(params);
            }

            mRecentContainer.setRadius(20f);
            // Drops the text from the last '.' onward, e.g. "vol1.zip" shows "vol1". A name
            // without a '.' shows whole.
            String name = item.getName().replaceAll("\\.[^.]*$", "");
            mRecentTitleView.setText(name);
            // getCurrentPage is zero-based, so index 4 with getEndPage 20 shows "5 / 20".
            String page = String.valueOf(item.getCurrentPage() + 1) + " / " + String.valueOf(item.getEndPage());
            mRecentPageView.setText(page);
            // The previous thumbnail is cleared before loadBitmap loads the page for this item.
            mRecentImageView.setImageBitmap(null);
            mRecentImageView.loadBitmap(item.getPath(), item.getCurrentPage());
            // item is final, so the listener keeps the comic found when this ran; the next
            // fillRecent installs a new listener.
            mRecentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    // Ignores a tap that arrives while the fragment is detached or its activity is
                    // closing.
                    if (activity == null || activity.isFinishing())
                        return;

                    Intent i = new Intent(activity, ViewActivity.class);

                    // ViewActivity is opened by file name at the remembered page index.
                    i.putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
                    i.putExtra("FILE_NAME", item.getPath());
                    i.putExtra("PAGE_INDEX", item.getCurrentPage());

                    activity.startActivity(i);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the header each time the fragment starts, so on first display it runs after
        // the call in onCreateView as well.
        fillRecent();
    }

    @Override
    public void onInitialized() {
        // The model has finished loading, so the recent item can now be looked up.
        fillRecent();
    }

    @Override
    public void onChanged() {
        // Whole-list change: every row is rebound.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Indexes from the model go straight to the adapter, so the model's order and the adapter's
     * rows must match.
     */
    @Override
    public void onItemRemoved(int index) {
        mAdapter.notifyItemRemoved(index);
    }

    @Override
    public void onItemAdded(int index) {
        mAdapter.notifyItemInserted(index);
    }

    @Override
    public void onItemChanged(int index) {
        mAdapter.notifyItemChanged(index);
    }
}
