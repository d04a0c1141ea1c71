/*
 * Dialog that asks what background a new file should have, offering a transparent or a fill-color
 * choice. A tapped entry is passed to the listener as its label text, and then the dialog closes.
 */
package com.priledor.paintshop;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NewFileOptions extends Dialog implements AdapterView.OnItemClickListener {
	
	private OnNewOptionSelection newOptionListener = null;
	/**
	 * Field initialisers run inside the constructor after super(context), so getContext() is
	 * already set here and both labels are read from resources when the dialog is built.
	 */
	private Resources resource = this.getContext().getResources();
	private String[] options = {resource.getString(R.string.transparent), 
			resource.getString(R.string.fill_color)};	
	
	public NewFileOptions(Context context, OnNewOptionSelection newListener) {
		super(context);
		this.setTitle(R.string.what_background);
		newOptionListener = newListener;
	}

	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.new_options);
			ListView newList = (ListView) findViewById(R.id.newList);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getContext(),
					android.R.layout.simple_list_item_1, options);
			newList.setAdapter(arrayAdapter);
			newList.setOnItemClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		
		// The listener gets the shown label, not an index: position 0 passes the transparent label
		// and position 1 the fill-color label, so callers must compare against the same string
		// resources.
		String selected = options[position];
		newOptionListener.newOptionSelected(selected);
		this.dismiss();
		
	}
	

	public interface OnNewOptionSelection {

		public void newOptionSelected(String selection);
	}
	
	
}
