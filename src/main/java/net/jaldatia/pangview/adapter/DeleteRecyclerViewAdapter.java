/*
 * Lists every comic in ComicsDataModel as a card whose check box marks that comic for deletion.
 * The count and the items are read from the model on each call. On each bind the holder copies the
 * item's deletion flag into the box, and the box writes every later change back through
 * item.delete. Tapping the card toggles the box. Swiping fades the card, cancel slides it back,
 * and the delete button passes the item to the model's deleteItem.
 */
package net.jaldatia.pangview.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.SwipeDismissTouchListener;

public class DeleteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.delete_list_view_item, parent, false);
        return new DeleteListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeleteListViewHolder h = (DeleteListViewHolder) holder;
        // The position indexes the model's item list directly and must be below getItemCount.
        h.update(ComicsDataModel.getInstance().getItem(position),
                holder.itemView.getContext());
    }

    @Override
    public int getItemCount() {
        return ComicsDataModel.getInstance().getItemCount();
    }

    /**
     * Card for one comic in the delete list. The constructor binds its views through ButterKnife.
     */
    static class DeleteListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        CardView container;
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.page)
        TextView page;
        @BindView(R.id.progress)
        TextView progress;
        @BindView(R.id.cancel)
        Button cancel;
        @BindView(R.id.delete)
        Button delete;
        @BindView(R.id.check)
        CheckBox check;

        DeleteListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Corner radius in pixels.
            container.setRadius(20f);
        }

        /**
         * Clears any leftover swipe or cancel animation state from the item this recycled holder
         * showed before.
         */
        void update(final ComicsData item, final Context context) {
            container.clearAnimation();
            container.setAlpha(1f);
            container.setTranslationX(0f);

            // canDismiss accepts every item. A dismissed card only turns transparent and is not
            // removed, so cancel can bring it back.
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

            // Strips the extension, so "a.b.zip" becomes "a.b". A name with no dot is kept
            // whole.
            final String name = item.getName().replaceAll("\\.[^.]*$", "");

            text.setText(name);
            // Current page is zero-based and end page is a count. For example, current page 4 with
            // end page 12 shows "5 / 12".
            String page_str = String.valueOf(item.getCurrentPage() + 1) + " / "
                    + String.valueOf(item.getEndPage());

            // detach the listener first so rebinding doesn't fire it
            check.setOnCheckedChangeListener(null);
            // The check box shows the deletion flag stored in the item. Because the flag lives in
            // the item rather than in the view, the box stays correct when holders are recycled.
            check.setChecked(item.isDeleted());
            check.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton,
                                                     boolean b) {
                            // The box state goes back into the item, so the next bind of this item
                            // reads the same value through isDeleted.
                            item.delete(b);
                        }
                    });

            page.setText(page_str);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle fires the listener above, so tapping the card and tapping the box
                    // update the item in the same way.
                    check.toggle();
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
                            // Runs the card from its swiped offset back to 0 while fading it in.
                            // For example, transX 300 gives 150 at the halfway point.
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
                    // Only this single item is passed to the model, regardless of the check box
                    // states of the other rows.
                    ComicsDataModel.getInstance().deleteItem(item);
                }
            });
        }
    }
}
