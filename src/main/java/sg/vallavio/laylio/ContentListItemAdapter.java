/*
 * Binds ContentListItem tiles to a RecyclerView and publishes taps as a stream. Row views are
 * inflated from the layout and view ids given at construction. When ripples are enabled, each row
 * is wrapped in a ripple layout that uses the colour stored at the time the row is created. The
 * list passed to the constructor is stored as is, so setItems clears and refills that same list
 * object. Taps go to a PublishSubject exposed by getItemClickObservable, so only current
 * subscribers receive them.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;

public class ContentListItemAdapter extends RecyclerView.Adapter<ContentItemViewHolder> implements RippleColorTarget {
	private final int mainLayoutId;
	private final int textViewId;
	private final int imageViewId;
	private final Context context;
	private final List<ContentListItem> items;
	/**
	 * A PublishSubject does not replay, so taps made before anyone subscribes are lost.
	 */
	private PublishSubject<ContentListItem> itemClickSubject;
	private boolean centerItemInside;
	private boolean isRippleEnabled;
	/**
	 * Read only in onCreateViewHolder, so a new colour affects rows created afterwards, not rows
	 * that already exist; until it is set it stays 0.
	 */
	private int rippleColor;

	public ContentListItemAdapter(Context context, List<ContentListItem> items, int mainLayoutId, int textViewId,
			int imageViewId, boolean centerItemInside) {
		this(context, items, mainLayoutId, textViewId, imageViewId, centerItemInside, true);
	}

	public ContentListItemAdapter(Context context, List<ContentListItem> items, int mainLayoutId, int textViewId,
			int imageViewId, boolean centerItemInside, boolean isRippleEnabled) {
		this.items = items;
		this.context = context;
		this.mainLayoutId = mainLayoutId;
		this.textViewId = textViewId;
		this.imageViewId = imageViewId;
		this.itemClickSubject = PublishSubject.create();
		this.centerItemInside = centerItemInside;
		this.isRippleEnabled = isRippleEnabled;
	}

	public Observable<ContentListItem> getItemClickObservable() {
		return itemClickSubject;
	}

	@Override
	public ContentItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(mainLayoutId, viewGroup, false);
		final TextView textView = (TextView) v.findViewById(textViewId);
		final ImageView imageView = (ImageView) v.findViewById(imageViewId);
		// Ripple settings are fixed here per row; with ripples disabled the plain inflated view is
		// used as the row.
		if (this.isRippleEnabled)
			return new ContentItemViewHolder(MaterialRippleLayout.on(v).rippleOverlay(true).rippleColor(rippleColor).rippleAlpha(0.26f).rippleDuration(200).create(),
					textView, imageView);
		else
			return new ContentItemViewHolder(v, textView, imageView);

	}

	@Override
	public void onBindViewHolder(ContentItemViewHolder contentItemViewHolder, final int i) {
		final ContentListItem item = items.get(i);
		// Enabled state is set in both directions because recycled holders may still carry the
		// state of the item they showed before.
		if (!item.isItemClickable())
			contentItemViewHolder.itemView.setEnabled(false);
		else
			contentItemViewHolder.itemView.setEnabled(true);

		// Centre-inside mode clears the image background to transparent and scales the whole image
		// to fit; otherwise the image is cropped to fill the view.
		if (centerItemInside) {
			contentItemViewHolder.getImageView().setBackgroundColor(context.getResources().getColor(R.color.Transparent));
			Picasso.get().load(item.getImageString()).placeholder(R.drawable.generic_img_image).fit().centerInside().into(contentItemViewHolder.getImageView());
		} else {
			Picasso.get().load(item.getImageString()).placeholder(R.drawable.generic_img_image).fit().centerCrop().into(contentItemViewHolder.getImageView());
		}

		// Visibility is reset on every bind, so a recycled row hides its text only when the
		// current item has none.
		if(item.getText() == null)
            contentItemViewHolder.getTextView().setVisibility(View.GONE);
		else
            contentItemViewHolder.getTextView().setVisibility(View.VISIBLE);

		contentItemViewHolder.getTextView().setText(item.getText());
		// The click emits the item at the position captured when this row was bound.
		contentItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickSubject.onNext(items.get(i));
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Replaces the whole list and redraws every row.
	 */
	public void setItems(List<ContentListItem> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public void setRippleColor(int rippleColor) {
		this.rippleColor = rippleColor;
	}

}
