package com.evlerio.android.wave.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.evlerio.android.wave.R;
import com.evlerio.android.wave.util.LocalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Multi-choice dialog for the user's purposes. The checked labels are saved as one comma-joined
 * string and logged.
 */
public class MyPurposeFragment extends DialogFragment {
	
    /* The activity that implements PurposeDialogListener to receive events */
    public interface PurposeDialogListener {
		
        public void onPurposeDialogPositiveClick(DialogFragment dialog);
        public void onPurposeDialogNegativeClick(DialogFragment dialog);
    }	
	
    PurposeDialogListener mListener;
    /**
     * Indices are kept in the order checked; unchecking removes them.
     */
    ArrayList<Integer> mSelectedIndices;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		//This makes sure that the container (activity) has implemented the interface
		try {
			//Instantiate the PurposeDialogListener so we can send events to the host
			mListener = (PurposeDialogListener) activity;
		} catch (ClassCastException e) {
			//The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement PurposeDialogListener");
		}		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Starts empty each time the dialog is built, matching the null initial checked state
		// passed below.
		mSelectedIndices = new ArrayList<Integer>();
		//Use the Builder class for dialog which is convenient
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.pick_purpose)
				.setMultiChoiceItems(R.array.my_purpose_array, null,new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which,
										boolean isChecked) {
						if (isChecked) {
							mSelectedIndices.add(which);
						} else if (mSelectedIndices.contains(which)) {
							// Integer.valueOf makes this call remove(Object) rather than
							// remove(int index).
							mSelectedIndices.remove(Integer.valueOf(which));
						}
					}

				})
				.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						String selected_options = "";
						String[] available_options = getResources().getStringArray(R.array.my_purpose_array);	

						Map<String, String> articleParams = new HashMap<String, String>();
						
						// With nothing checked, no settings are written and nothing is logged, but
						// the host still receives the positive click.
						if (mSelectedIndices.size() > 0) {
							
							for (Integer index : mSelectedIndices) {
								// Appends labels in check order, each followed by a comma. For
								// example, checking item 2 then item 0 gives "label2,label0,".
								selected_options = String.format("%s%s,", selected_options, available_options[index]);
						        // Event keys are 1-based, so index 0 is logged as "Purpose 1:".
						        String purposeNumber = String.valueOf(index + 1);
						        articleParams.put("Purpose " + purposeNumber + ":", available_options[index]);
							}

							// Removes the trailing comma. This runs only after at least one label
							// has been appended.
							selected_options = selected_options.substring(0, selected_options.length() - 1);
							
				            LocalSettings settings = new LocalSettings(getActivity());
				            FlurryAgent.logEvent(FlurryEvents.PurposeSubmitted, articleParams);
				        	settings.setPurposeList(selected_options);							
						}
			            
						//Send the positive button event back to the host activity
						mListener.onPurposeDialogPositiveClick(MyPurposeFragment.this);
						MyPurposeFragment.this.dismiss();
					}
				})
				.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						FlurryAgent.logEvent(FlurryEvents.PurposeDeclined);
						
						//Send the negative button event back to the host activity		
						mListener.onPurposeDialogNegativeClick(MyPurposeFragment.this);						
					}
				});
		
		//Create the AlertDialog object and return it
		return builder.create();
	}
	
}
