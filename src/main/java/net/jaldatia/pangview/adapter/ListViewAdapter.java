/*
 * Shows every comic in the shared ComicsDataModel as a reading-progress card in a RecyclerView. It
 * reads the count and the items from the model on each call. Each bind shows the name without its
 * extension, a page counter and a completion label. Tapping the card opens ViewActivity at the
 * saved page. Swiping fades the card, cancel slides it back, and delete passes the item to the
 * model's deleteItem.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.SwipeDismissTouchListener;

public class ListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_view_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder h = (ListViewHolder) holder;
        // The position indexes the model's item list directly, so it must be below getItemCount.
        h.update(ComicsDataModel.getInstance().getItem(position),
                holder.itemView.getContext());
    }

    @Override
    public int getItemCount() {
        return ComicsDataModel.getInstance().getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same list_view_item layout, so all rows share view type 0.
        return 0;
    }

    /**
     * Card for one comic. ButterKnife binds its views in the constructor.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        CardView container;
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.progress)
        TextView progress;
        @BindView(R.id.page)
        TextView page;
        @BindView(R.id.cancel)
        Button cancel;
        @BindView(R.id.delete)
        Button delete;

        ListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            container.setRadius(20f);
        }

        /**
         * Resets alpha and translation so a recycled holder does not carry over a swipe or cancel
         * animation from its previous item.
         */
        void update(final ComicsData item, final Context context) {
            container.clearAnimation();
            container.setAlpha(1f);
            container.setTranslationX(0f);

            // Every item can be swiped. Dismissing only makes the card transparent; it is not
            // removed.
            container.setOnTouchListener(new SwipeDismissTouchListener(
                    container, item,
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

            // Strips the extension. A name without a dot is kept whole.
            String name = item.getName().replaceAll("\\.[^.]*$", "");
            text.setText(name);
            // The zero-based current page is shown one-based against the end page. For example,
            // current page 4 with end page 12 shows "5 / 12".
            String page_str = String.valueOf(item.getCurrentPage() + 1) + " / "
                    + String.valueOf(item.getEndPage());

            // mark the item as fully read when the last page was reached
            if(item.getCurrentPage() +1 == item.getEndPage()){
                // With end page 12, only current page 11 (shown as "12 / 12") gets the label.
                progress.setText("다 읽음");
            } else {
                // Any other page clears the label, so a recycled card never keeps it from a
                // finished item.
                progress.setText("");
            }

            page.setText(page_str);

            ComicsDataModel.getInstance().getItemIndex(item.getPath());

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewActivity.class);
                    intent.putExtra("LOAD_TYPE",
                            ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
                    // The viewer opens at the saved current page, which is the same zero-based
                    // value the counter shows plus one.
                    intent.putExtra("PAGE_INDEX", item.getCurrentPage());
                    intent.putExtra("FILE_NAME", item.getPath());
                    context.startActivity(intent);

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final float transX = container.getTranslationX();
                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime,
                                                           Transformation t) {
                            container.setAlpha(1f * interpolatedTime);
                            // Moves the card from its swiped offset back to 0 while its alpha
                            // rises from 0 to 1. For example, transX 300 gives 150 halfway through
                            // the 200 ms.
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
                    // Removes this item from the shared model. getItemCount reads from that model,
                    // so the row count follows the change.
                    ComicsDataModel.getInstance().deleteItem(item);
                }
            });
        }
    }
}
