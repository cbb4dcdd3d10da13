/*
 * Shows the bookmarks in a grid RecyclerView and passes each ComicsDataModel change callback on to
 * the adapter as the matching notify call. The fragment registers as a listener in onCreateView
 * and unregisters in onDestroyView, so callbacks arrive only while its views and adapter exist.
 */
package net.jaldatia.pangview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.adapter.BookmarkRecyclerViewAdapter;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;
import net.jaldatia.pangview.model.ComicsDataModel;

public class BookmarkFragment extends Fragment implements ComicsDataChangedListener {


    BookmarkRecyclerViewAdapter mAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private Unbinder unbind;

    @Override
    public void onChanged() {
        // Relies on mAdapter, which is set before the listener is registered.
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

    @Override
    public void onInitialized() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookmark, null);
        unbind = ButterKnife.bind(this, view);

        mAdapter = new BookmarkRecyclerViewAdapter();
        // The adapter is created before registering, so no callback can reach a null mAdapter.
        ComicsDataModel.getInstance().addListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Constants.GRID_COUNT));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before unbinding, so the model stops calling into the fragment
        // before its views are released.
        ComicsDataModel.getInstance().removeListener(this);
        unbind.unbind();
        super.onDestroyView();

    }
}
