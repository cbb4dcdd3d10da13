/*
 * Shows the comic list in a RecyclerView for choosing entries to delete and keeps that list in
 * step with ComicsDataModel. While its view exists, the fragment is registered as the model's
 * change listener and turns each callback into the matching adapter notification. The confirm and
 * select-all buttons call back into the model.
 */
package net.jaldatia.pangview.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.adapter.DeleteRecyclerViewAdapter;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;
import net.jaldatia.pangview.model.ComicsDataModel;

public class DeleteFragment extends Fragment implements ComicsDataChangedListener {
    private Unbinder unbind;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Created in onCreateView before the fragment joins the model's listeners, so the change
     * callbacks never see it null.
     */
    DeleteRecyclerViewAdapter mAdapter;


    @Override
    public void onInitialized() {

    }

    @Override
    public void onChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The index is passed through unchanged, so the model must report it as the adapter position
     * of the removed row.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete, null);
        unbind = ButterKnife.bind(this, view);
        mAdapter = new DeleteRecyclerViewAdapter();
        ComicsDataModel.getInstance().addListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before unbinding, so model changes stop reaching this fragment
        // once its RecyclerView is released.
        ComicsDataModel.getInstance().removeListener(this);
        unbind.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.confirm)
    void onConfirm() {
        // Asks whether the files should be deleted too. The positive button calls
        // deleteSelectedItem(true), the negative one calls deleteSelectedItem(false) to remove
        // entries from the list only, and the neutral one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mRecyclerView.getContext());
        builder.setMessage("파일도 함께 삭제 하시겠어요?");
        builder.setPositiveButton("파일까지 삭제", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ComicsDataModel.getInstance().deleteSelectedItem(true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("리스트에서만 삭제", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ComicsDataModel.getInstance().deleteSelectedItem(false);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("삭제 취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @OnClick(R.id.select_all)
    void onSelectAll() {
        ComicsDataModel.getInstance().setDeleteFlag();
    }


}
