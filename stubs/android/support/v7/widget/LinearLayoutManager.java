/* Stand-in for the support library's LinearLayoutManager (not served): lets a RecyclerView lay its
 * rows out as a vertical list (the only layout the RecyclerView stand-in has). */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {
	}
}
