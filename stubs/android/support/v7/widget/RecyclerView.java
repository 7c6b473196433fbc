/* Stand-in for the support library's RecyclerView (not served): a scrolling vertical list holding one
 * row per adapter item, each made by onCreateViewHolder and filled by onBindViewHolder; rows are
 * re-bound on notifyDataSetChanged. Rows show only once a LayoutManager is set, as in the library. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends ScrollView {

	public static abstract class LayoutManager {
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		private final ArrayList<RecyclerView> mViews = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView view : new ArrayList<>(mViews)) {
				// Rows are rebound at once; the library defers rebinding to its next layout pass.
				view.bindRows();
			}
		}
	}

	private final LinearLayout mRows;
	private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
	private Adapter mAdapter;
	private LayoutManager mLayout;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		bindRows();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mViews.remove(this);
		}
		mAdapter = adapter;
		mHolders.clear();
		mRows.removeAllViews();
		if (adapter != null) {
			adapter.mViews.add(this);
		}
		bindRows();
	}

	/** Only a layout hint in the library; every row here is laid out as a plain list row anyway. */
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/** Keeps one row per item: reuses the row at a position when its view type still fits. */
	@SuppressWarnings("unchecked")
	private void bindRows() {
		// Every item keeps a live row; the library binds only rows on screen.
		int count = mAdapter == null || mLayout == null ? 0 : mAdapter.getItemCount();
		while (mHolders.size() > count) {
			mHolders.remove(mHolders.size() - 1);
			mRows.removeViewAt(mRows.getChildCount() - 1);
		}
		for (int position = 0; position < count; position++) {
			int type = mAdapter.getItemViewType(position);
			ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
			if (holder == null || holder.mItemViewType != type) {
				ViewHolder created = mAdapter.onCreateViewHolder(this, type);
				created.mItemViewType = type;
				if (holder != null) {
					mHolders.set(position, created);
					mRows.removeViewAt(position);
				} else {
					mHolders.add(created);
				}
				mRows.addView(created.itemView, position);
				holder = created;
			}
			mAdapter.onBindViewHolder(holder, position);
		}
	}
}
