/*
 * Shows a mixed list in a RecyclerView where items with view type 0 are images and items with any
 * other type are headers. onCreateViewHolder inflates one of two layouts by that type, and
 * onBindViewHolder passes the item, cast to the subclass's image or header type, to the matching
 * abstract bind method. Each ItemHolder wraps its root view in a ViewHolder once, at creation, and
 * bind calls reuse it. The zoom field is pushed in by the layout manager so subclasses can bind at
 * the current zoom level.
 */
package thirdParty.zoomRecyclerView.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import thirdParty.zoomRecyclerView.AdapterItem;
import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;
import thirdParty.zoomRecyclerView.ViewHolder;

import utils.Logger;

/**
 * @param <H> Header item type
 * @param <I> Regular item type
 */
public abstract class BaseHeaderAdapter<H extends AdapterItem, I extends AdapterItem> extends RecyclerView.Adapter<BaseHeaderAdapter.ItemHolder> {
	/**
	 * HeaderLinearLayoutManager.changeZoom sets this before it calls notifyDataSetChanged, so bind
	 * methods that run afterwards read the new level.
	 */
	protected HeaderLinearLayoutManager.Zoom zoom = HeaderLinearLayoutManager.Zoom.X1;

	private LayoutInflater inflater;
	protected Context context;
	protected List<AdapterItem> items;
	private int headerLayoutId;
	private int imageLayoutId;

	public BaseHeaderAdapter(Context context, List<AdapterItem> items, int headerLayoutId, int imageLayoutId) {
		this.context = context;
		this.items = items;
		this.headerLayoutId = headerLayoutId;
		this.imageLayoutId = imageLayoutId;
		inflater = LayoutInflater.from(context);
	}

	public void setZoom(HeaderLinearLayoutManager.Zoom zoom) {
		this.zoom = zoom;
	}

	public List<AdapterItem> getItems() {
		return items;
	}

	/**
	 * Only the list reference is swapped; nothing is notified here, so the caller has to notify
	 * the adapter itself.
	 */
	public void setItems(List<AdapterItem> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		if (items.size() == 0) {
			Logger.d("BASE HEADER", "getItemCount() is empty");
		}
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Type 0 gets the image layout and every other value gets the header layout. This must
		// agree with the type test in onBindViewHolder and in the layout manager.
		View view = viewType == 0 ? inflater.inflate(imageLayoutId, viewGroup, false) : inflater.inflate(headerLayoutId, viewGroup, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemHolder holder, final int position) {
		AdapterItem item = items.get(position);
		if (item.getViewType() == 0) {
			onBindImage(holder.views, (I) item, position);
		}
		else {
			onBindHeader(holder.views, (H) item, position);
		}
	}

	protected abstract void onBindHeader(ViewHolder holder, final H item, final int position);

	protected abstract void onBindImage(ViewHolder holder, final I item, final int position);

	public static class ItemHolder extends RecyclerView.ViewHolder {
		public final ViewHolder views;

		public ItemHolder(View view) {
			super(view);
			views = new ViewHolder(view);
		}
	}
}
