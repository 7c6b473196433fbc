/* Stand-in for Kiip's KiipFragmentCompat (SDK not served): a headless support fragment that shows a
 * Poptart in its activity, at once when attached, else as soon as it is created. */
package me.kiip.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class KiipFragmentCompat extends Fragment {
	private Poptart pending;

	public void showPoptart(Poptart poptart) {
		if (getActivity() != null)
			poptart.show(getActivity());
		else
			pending = poptart;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pending != null) {
			Poptart poptart = pending;
			pending = null;
			poptart.show(getActivity());
		}
	}
}
