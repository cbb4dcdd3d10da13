/*
 * Shows the bookmarks held by the shared ComicsDataModel singleton as swipeable cards in a
 * RecyclerView. The adapter keeps no list of its own: it reads the count and each bookmark from
 * the model on every call, so what it shows always follows the model's current contents. Each
 * holder rebinds all of its listeners in update. Tapping a card opens ViewActivity at the
 * bookmarked file and page. Swiping fades the card out, cancel slides it back in, and delete
 * removes the bookmark from the model.
 */
package net.jaldatia.pangview.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.model.BookmarkData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.SwipeDismissTouchListener;
import net.jaldatia.pangview.widget.GridImageView;

public class BookmarkRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_view_item, parent, false);
        return new BookmarkItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkItemViewHolder h = (BookmarkItemViewHolder) holder;
        // The position indexes the model's bookmark list directly, so it must stay below
        // getBookmarkItemCount.
        h.update(ComicsDataModel.getInstance().getBookmarkItem(position), holder.itemView.getContext());
    }

    @Override
    public int getItemCount() {
        return ComicsDataModel.getInstance().getBookmarkItemCount();
    }

    /**
     * Card for one bookmark. ButterKnife.bind in the constructor fills its view fields from the
     * inflated bookmark_view_item layout.
     */
    static class BookmarkItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container) CardView container;
        @BindView(R.id.image) GridImageView image;
        @BindView(R.id.text) TextView text;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.page) TextView page;
        @BindView(R.id.cancel) Button cancel;
        @BindView(R.id.delete) Button delete;

        BookmarkItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            container.setLayoutParams(params);
            // Corner radius of the card, in pixels.
            container.setRadius(20f);
        }

        /**
         * Recycled holders keep the alpha and translation left by an earlier swipe or cancel
         * animation. These three resets return the card to its resting state before new data is
         * shown.
         */
        void update(final BookmarkData item, final Context context) {
            container.clearAnimation();
            container.setAlpha(1f);
            container.setTranslationX(0f);

            // A new touch listener is made on every bind so that the swipe refers to the current
            // item. canDismiss returns true for every bookmark. onDismiss only makes the card
            // transparent; it does not remove anything, which leaves the choice to the cancel and
            // delete buttons behind the card.
            container.setOnTouchListener(new SwipeDismissTouchListener(container, item,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public void onDismiss(View view, Object token) {
                            view.setAlpha(0f);
                        }

                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }
                    }));

            text.setText(item.getName());
            description.setText(item.getDescription());
            // Pages are stored zero-based and shown one-based, so a stored page 0 reads as "page
            // 1".
            page.setText("page " + String.valueOf(item.getPage() + 1));
            // Cleared before loading so that a recycled card does not keep showing the previous
            // bookmark's picture while the new one loads.
            image.setImageBitmap(null);

            image.loadBitmap(item.getPath(),item.getPage());

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewActivity.class);
                    intent.putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
                    intent.putExtra("FILE_NAME", item.getPath());
                    // The viewer is opened by file name at the stored zero-based page.
                    intent.putExtra("PAGE_INDEX",item.getPage());
                    context.startActivity(intent);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // slide the swiped card back into place while fading it in
                    final float transX = container.getTranslationX();
                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            container.setAlpha(1f * interpolatedTime);
                            // At interpolatedTime 0 the card sits at its swiped offset, and at 1
                            // it is back at 0. For example, transX 300 gives 150 halfway through,
                            // while alpha rises from 0 to 1 over the same 200 ms.
                            container.setTranslationX(transX - transX * interpolatedTime);
                        }
                    };
                    anim.setDuration(200);
                    container.clearAnimation();
                    container.startAnimation(anim);

                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bookmark from the shared model. getItemCount reads its count
                    // from the model, so the row count follows this change.
                    ComicsDataModel.getInstance().deleteBookmark(item);
                }
            });
        }
    }
}
