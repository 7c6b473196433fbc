/* Stand-in for the support library's DialogFragment (not served): a fragment shown as a Dialog.
 * The Dialog comes from onCreateDialog (by default a plain Dialog holding onCreateView's view); it is
 * shown while the fragment is started, and dismissing it removes the fragment. */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private Dialog mDialog;
	private boolean mCancelable = true;
	private boolean mDismissed = true;

	public void show(FragmentManager manager, String tag) {
		mDismissed = false;
		manager.beginTransaction().add(this, tag).commit();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		// Always builds a Dialog here; the real class does so only while showsDialog is true, a
		// setting this stub lacks.
		mDialog = onCreateDialog(savedInstanceState);
		return LayoutInflater.from(mDialog.getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			mDialog.setContentView(view);
		}
		mDialog.setOwnerActivity(getActivity());
		mDialog.setCancelable(mCancelable);
		mDialog.setOnCancelListener(this);
		mDialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDialog != null) {
			mDialog.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mDialog != null) {
			Dialog dialog = mDialog;
			mDialog = null;
			dialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the dialog still shown for this fragment counts (not one already torn down).
		if (dialog == mDialog) {
			dismiss();
		}
	}
}
