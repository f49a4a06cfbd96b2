/*
 * Shows a small dialog where the user types a folder name, creates that folder under the directory
 * currently browsed in SelectDirActivity, and then tells the caller to refresh its display. The
 * constructor inflates the layout and wires both buttons. It then builds a separate AlertDialog
 * that holds the layout and shows it at once. Both button handlers and hideKeyBoader act on that
 * inner dialog and its edit field.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.fileselect.SelectDirActivity;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

public class NewDialog   extends AlertDialog {

	private AlertDialog.Builder bulider;
	private EditText editText;
	private Button buttonCancel;
	private Button buttonSure;
	private PriorityListener listener;
	private AlertDialog alertDialog;
	String pathFile;
	public NewDialog(Context context ,PriorityListener pld ) {
		super(context);
		listener = pld;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View layout = mInflater.inflate(Utils.getResourcesIdentifier(context , "R.layout.exmobi_newdirectory_dialog"), null);
		editText=(EditText) layout.findViewById(Utils.getResourcesIdentifier(context , "R.id.edit_directory"));
		
		buttonCancel=(Button) layout.findViewById(Utils.getResourcesIdentifier(context , "R.id.edit_cancel"));
		buttonCancel.setClickable(false);
		// The handler reads the alertDialog field only at click time, so it works even though the
		// field is first assigned further down in this constructor.
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		buttonSure=(Button) layout.findViewById(Utils.getResourcesIdentifier(context , "R.id.edit_sure"));
		buttonSure.setClickable(false);
		buttonSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed name is joined to the current browse path; for example,
				// "/sdcard/docs" and " notes " give "/sdcard/docs/notes". An empty entry yields
				// the path itself plus a trailing slash.
				String fileName=editText.getText().toString().trim();
				String sDir=SelectDirActivity.currentPath+"/"+fileName;
				FileUtils.createFileFolder(sDir);
				alertDialog.dismiss();
				// The listener is called after the dialog is dismissed, so the caller refreshes
				// once the folder exists.
				listener.refreshPriorityUI();	
			}
		});
		
		 bulider = new AlertDialog.Builder( context ) ;
		 alertDialog = bulider.create();

		// The window is pinned near the top: 200 pixels down, centred horizontally, 250 by 150
		// pixels. These attributes are set before the view is attached and the dialog is shown.
		alertDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();

		lp.x = 0;
		lp.y = 200;
		lp.width = 250;
		lp.height = 150;
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

	}
	public void hideKeyBoader(){
    	InputMethodManager imm = (InputMethodManager)GaeaMain.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(imm.isActive()){
    	    // The token is taken from the edit field, which lives in the inner dialog that is
    	    // actually shown.
    	    imm.hideSoftInputFromWindow(editText.getWindowToken(), imm.HIDE_NOT_ALWAYS);
    	}
    }
	public  interface PriorityListener {
		public void refreshPriorityUI();
	}
}
