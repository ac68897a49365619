/*
 * Dialog with two fields, the zikr text and its count. When the keyboard action fires from either
 * field and both are filled, it hands both values to the host activity through NewAzkarListener
 * and closes.
 */
package com.allevia.quran.werd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allevia.khalifa.R;

public class MyDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {
	public EditText mCounter;
	public EditText mNewAzkar;

	// Defines the listener interface with a method passing back data result.
	public interface NewAzkarListener {
		void onFinishUserDialog(String azkar, String counter);
	}

	public MyDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_azkar, container);
		mNewAzkar = view.findViewById(R.id.newazkar);
		mCounter = view.findViewById(R.id.counter);
		mNewAzkar.setOnEditorActionListener(this);
		mNewAzkar.requestFocus();
		mCounter.setOnEditorActionListener(this);
		// Asks for the soft keyboard as the dialog opens, since entries are submitted through its
		// action key.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		getDialog().setTitle(getString(R.string.adding_zikr));
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String newazkar = mNewAzkar.getText().toString();
		String counter = mCounter.getText().toString();

		// If either field is blank, it returns false, which leaves the key action to the default
		// handling and keeps the dialog open.
		if (newazkar.trim().isEmpty() || counter.trim().isEmpty()) {
			return false;
		} else {

			// The host activity must implement NewAzkarListener, or this cast throws
			// ClassCastException. The untrimmed text is passed on.
			NewAzkarListener listener = (NewAzkarListener) getActivity();
			listener.onFinishUserDialog(mNewAzkar.getText().toString(),
					mCounter.getText().toString());
			// Close the dialog and return back to the parent activity
			dismiss();
			return true;
		}

	}
}
