package com.priledor.paintshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.Logger;
import com.priledor.paintshop.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is file browser component, use this component to browse for file or directory in the phone
 * usage:
 * Intent(this, BrowserFileActivity.class);
 * intent extra "action": ACTION_FILE or ACTION_FOLDER;
 * intent extra "currentDir": String currentDir;
 */
public class BrowserFileActivity extends BasicActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	public static final String ACTION_FILE = "file";
	public static final String ACTION_FOLDER = "folder";
	public static final String RESULT_FILE = "result_file";

	private String currentDir = null;
	private String action = null;
	private FolderListAdapter folderListAdapter = null;
	private FileListAdapter filesListAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent callerIntent = this.getIntent();
		// Callers must pass "action". Without it the comparison below throws NullPointerException.
		action = callerIntent.getStringExtra("action");
		currentDir = callerIntent.getStringExtra("currentDir");

		setContentView(R.layout.browse);
		TextView currentPathText = (TextView) findViewById(R.id.directoryPath);
		currentPathText.setText(currentDir);

		/**
		 * On all the items in the listView add a listener for user click:
		 * a folder is opened, a file is returned to the caller
		 */
		ListView listView = (ListView) findViewById(R.id.browseList);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);

		// File mode lists folders and images and returns a picked file. Folder mode hides the
		// browse button and returns the shown folder through OK.
		if (action.equalsIgnoreCase(ACTION_FILE)) {
			filesListAdapter = new FileListAdapter(this, listView, ACTION_FILE, currentDir);
			listView.setAdapter(filesListAdapter);

			Button browseButton = (Button) findViewById(R.id.browseButton);
			browseButton.setOnClickListener(this);
		} else {
			folderListAdapter = new FolderListAdapter(this, listView, ACTION_FOLDER, currentDir);
			listView.setAdapter(folderListAdapter);
			findViewById(R.id.browseButton).setVisibility(View.GONE);
			findViewById(R.id.okCancelLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.browserOk).setOnClickListener(this);
			findViewById(R.id.browserCancel).setOnClickListener(this);
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's tag holds the absolute path set in getView.
		String path = (String)view.getTag();
		if (action.equals(ACTION_FILE)) {
			File selectedFile = (File)adapterView.getItemAtPosition(position);
			// The ".." entry is a directory, so picking it moves up. "/sdcard/Pictures/.."
			// resolves to "/sdcard".
			if (selectedFile != null && selectedFile.isDirectory()) {
				String canonicalPath = updateDirectoryField(path);
				filesListAdapter.updateFileList(canonicalPath);
				filesListAdapter.notifyDataSetChanged();
			} else {
				// here user may have selected the file, send the file
				// selection to the data entry activity
				sendFileAndFinish(selectedFile);
			}
		} else {
			String canonicalPath = updateDirectoryField(path);
			folderListAdapter.updateFolderList(canonicalPath);
			folderListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * retrieve the path from the listview, the path is stored as tag,
	 * update the directory_field with new path
	 * @param path
	 * @return the canonical path shown in the directory field
	 */
	private String updateDirectoryField(String path) {
		TextView pathEdit = (TextView) findViewById(R.id.directoryPath);
		pathEdit.setText("");
		String canonicalPath = null;
		try {
			// canonicalPath stays null if resolving the path fails.
			canonicalPath = new File(path).getCanonicalPath();
		} catch (IOException e) {
		}
		pathEdit.append(canonicalPath);
		return canonicalPath;
	}

	/**
	 * A null file gives a result without RESULT_FILE. The result code is INTENT_BROWSER either
	 * way.
	 */
	private void sendFileAndFinish(File selectedFile) {
		Intent intent = new Intent();
		if (selectedFile != null) {
			intent.putExtra(RESULT_FILE, selectedFile.getAbsolutePath());
		}
		setResult(Util.INTENT_BROWSER, intent);
		finish();
	}

	/**
	 * This is called for the button click of Ok button
	 */
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.browseButton:
			// already result filled in onItemClick
			break;

		case R.id.browserOk:
			// send the folder path to the main activity
			TextView enteredPath = (TextView) findViewById(R.id.directoryPath);
			String gotFolder = enteredPath.getText().toString();
			// Returns the folder shown in the path field, which is the one last opened.
			sendFileAndFinish(new File(gotFolder));
			break;

		case R.id.browserCancel:
			// user want to go back to main activity
			finish();
			break;
		}
	}

	/**
	 * Lists the parent entry, then subfolders, then image files of one directory.
	 */
	public class FileListAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context = null;
		private List<File> foundFiles = null;
		private ListView listView = null;

		public FileListAdapter(Context context, ListView listView, String action, String startingDir) {
			this.context = context;
			this.listView = listView;
			updateFileList(startingDir);
		}

		/**
		 * Updated file list according to dirPath
		 * @param dirPath
		 */
		public void updateFileList(String dirPath) {
			File dir = new File(dirPath);
			// If dirPath is not a directory, the previous list stays unchanged.
			if (dir.isDirectory()) {
				foundFiles = new ArrayList<File>();
				// ".." is added first, so position 0 is always the parent entry.
				foundFiles.add(new File(dirPath + "/.."));
				// The return value is unused. The filter fills foundFiles as it goes, which puts
				// folders before images.
				dir.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						File file = new File(dir + "/" + filename);
						boolean show = false;
						if (filename != null && file.isDirectory()) {
							foundFiles.add(file);
							show = true;
						}
						return show;
					}
				});

				// Matching is by path suffix and case-sensitive: "png", "PNG" and "jpg" only, so
				// "a.JPG" is not listed.
				dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						String absolutePath = pathname.getAbsolutePath();
						boolean show = false;
						if (pathname != null && (absolutePath.endsWith("PNG") ||
								absolutePath.endsWith("png") || absolutePath.endsWith("jpg"))) {
							foundFiles.add(new File(absolutePath));
							show = true;
						}
						return show;
					}
				});
			}
		}

		public void onClick(View view) {
			if (listView.getOnItemClickListener() != null) {
				listView.getOnItemClickListener().onItemClick(listView, view, (Integer) view.getTag(),
						Long.MIN_VALUE);
			}
		}

		public int getCount() {
			return foundFiles != null ? foundFiles.size() : 0;
		}

		public Object getItem(int position) {
			return foundFiles != null ? foundFiles.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			LinearLayout linearLayout = view != null ? (LinearLayout)view : (LinearLayout)
					View.inflate(context, R.layout.browse_list_row, null);
			TextView fileName = (TextView)linearLayout.findViewById(R.id.listFile);
			File file = (File) getItem(position);
			String name = file.getName();
			fileName.setText(name);
			// onItemClick reads this absolute path back from the tag.
			linearLayout.setTag(file.getAbsolutePath());

			// also set the file icon depending upon the filetype
			ImageView fileIcon = (ImageView)linearLayout.findViewById(R.id.browseIcon);
			// The ".." entry and subfolders are not files, so they get the folder icon.
			if (file.isFile()) {
				fileIcon.setImageResource(R.drawable.file);
			} else {
				fileIcon.setImageResource(R.drawable.folder);
			}
			return linearLayout;
		}
	}

	/**
	 * Helper class to handle folder list adapter
	 *
	 */
	public class FolderListAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context = null;
		private List<File> foundFolderList = new ArrayList<File>();
		private String dirPath = null;

		/**
		 *
		 * @param context main activity context
		 * @param listView the listview
		 * @param action browse action
		 * @param startingDir starting dir
		 */
		public FolderListAdapter(Context context, ListView listView, String action, String startingDir) {
			this.context = context;
			this.dirPath = startingDir;
			Logger.log("Init folder adaptor");
			updateFolderList(startingDir);
		}

		/**
		 * opens the folder whose path is stored as the view's tag
		 */
		public void onClick(View view) {
			dirPath = (String) view.getTag();
			updateFolderList(dirPath);
			notifyDataSetChanged();
		}

		/**
		 * Updated folder list according to dirPath
		 * @param dirPath
		 */
		private void updateFolderList(String dirPath) {
			// dirPath is updated even when it is not a directory, while the list keeps its
			// previous contents.
			this.dirPath = dirPath;
			File dir = new File(dirPath);
			if (dir.isDirectory()) {
				foundFolderList = new ArrayList<File>();
				foundFolderList.add(new File(dirPath + "/.."));
				dir.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						File file = new File(dir + "/" + filename);
						boolean show = false;
						if (filename != null && file.isDirectory()) {
							foundFolderList.add(file);
							show = true;
						}
						return show;
					}
				});
			}
		}

		public int getCount() {
			return foundFolderList != null ? foundFolderList.size() : 0;
		}

		public Object getItem(int position) {
			Object item = null;
			if (foundFolderList != null) {
				item = foundFolderList.get(position);
				Logger.log("Found folder: " + ((File)item).getAbsolutePath());
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			LinearLayout linearLayout = view != null ? (LinearLayout)view : (LinearLayout)
					View.inflate(context, R.layout.browse_list_row, null);
			ImageView icon = (ImageView) linearLayout.findViewById(R.id.browseIcon);
			icon.setImageResource(R.drawable.folder);
			TextView fileName = (TextView)linearLayout.findViewById(R.id.listFile);
			Object fileItem = getItem(position);
			if (fileItem instanceof File) {
				File file = (File)fileItem;
				String name = file.getName();
				fileName.setText(name);
				linearLayout.setTag(file.getAbsolutePath());
			}
			return linearLayout;
		}
	}
}
