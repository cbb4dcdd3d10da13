/*
 * Shows each entry of the shared ComicsDataModel as a swipeable card in a RecyclerView. Count and
 * items come straight from the model singleton, so the list reflects whatever the model holds when
 * a card is bound. Each card shows the name without extension, the page as "current+1 / end", a
 * completed label on the last page, and a thumbnail. Tapping a card opens ViewActivity at the
 * saved page, the delete button removes the item from the model, and swiping fades the card out
 * until cancel animates it back.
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
import butterknife.OnClick;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.SwipeDismissTouchListener;
import net.jaldatia.pangview.widget.GridImageView;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.grid_view_item, viewGroup, false);
		return new CardItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// The cast holds because onCreateViewHolder only ever returns CardItemViewHolder.
		CardItemViewHolder vh = (CardItemViewHolder) viewHolder;
		vh.update(ComicsDataModel.getInstance().getItem(i), viewHolder.itemView.getContext());
	}

	@Override
	public int getItemCount() {
		return ComicsDataModel.getInstance().getItemCount();
	}

	static class CardItemViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.container)
		CardView container;
		@BindView(R.id.image)
		GridImageView image;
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

		CardItemViewHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
			container.setRadius(20.0f);
		}

		void update(final ComicsData item, final Context context) {
			// Holders are recycled, so any fade or offset left by a swipe or by the cancel
			// animation is reset first; otherwise a reused card could show up invisible or
			// shifted.
			container.clearAnimation();
			container.setAlpha(1);
			container.setTranslationX(0);
			// A new touch listener is set on every bind so the swipe token is the item now shown,
			// not one from an earlier bind.
			container.setOnTouchListener(
					new SwipeDismissTouchListener(container, item, new SwipeDismissTouchListener.DismissCallbacks() {
						@Override
						public void onDismiss (View view, Object token) {
							// Dismissing only hides the card: the item stays in the model and the
							// offset stays, so cancel can animate it back from there.
							view.setAlpha(0);
						}

						@Override
						public boolean canDismiss (Object token) {
							return true;
						}
					}));
			// Strips the extension, e.g. "vol1.zip" gives "vol1". A name without a '.' is kept
			// whole.
			String name = item.getName().replaceAll("\\.[^.]*$", "");
			text.setText(name);

			// The current page is zero-based, e.g. current 9 with end 10 shows "10 / 10" and takes
			// the completed branch below.
			String pageText = String.valueOf(item.getCurrentPage() + 1) + " / " + String.valueOf(item.getEndPage());
			if (item.getCurrentPage() + 1 == item.getEndPage()) {
				progress.setText(R.string.completed);
			} else {
				// Cleared explicitly because a recycled holder may still carry the completed
				// label.
				progress.setText("");
			}
			page.setText(pageText);
			image.loadBitmap(item.getPath(), 0);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(context, ViewActivity.class);
					viewIntent.putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name());
					// The zero-based current page is passed on unchanged.
					viewIntent.putExtra("PAGE_INDEX", item.getCurrentPage());
					viewIntent.putExtra("FILE_NAME", item.getPath());
					context.startActivity(viewIntent);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ComicsDataModel.getInstance().deleteItem(item);
				}
			});
		}

		@OnClick(R.id.cancel)
		void onClickedCancelButton() {
			// The offset is captured at click time; over 200 ms alpha goes 0 to 1 and the offset
			// shrinks linearly to 0, e.g. from 300 it is 150 halfway.
			final float transX = container.getTranslationX();
			Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					container.setAlpha(1 * interpolatedTime);
					container.setTranslationX(transX - transX * interpolatedTime);
				}
			};
			anim.setDuration(200);
			container.clearAnimation();
			container.startAnimation(anim);
		}
	}
}
