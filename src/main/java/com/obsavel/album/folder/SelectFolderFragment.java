/*
 * Lets the user pick a destination folder to copy or move the images given in its arguments, or
 * add a new folder entry to pick. onResume reads the "images" list and the "type" operation, then
 * lists AlbumManager's folders with a create-album entry appended last. Clicking that last entry
 * opens the name dialog. Clicking a folder runs transferToFolder, which asks for confirmation and
 * then copies, or for a move copies, updates stored paths and deletes the originals. Callback UI
 * work goes through handler, and progressDialog is shared between the confirm click and those
 * callbacks.
 */
package com.obsavel.album.folder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.album.adapter.SelectFolderAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.widget.CustomRecycleView.ZoomRecyclerView;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.util.DialogUtils;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectFolderFragment extends AlbumBaseFragment {

	@ViewInject(R.id.folderListView)
	private ZoomRecyclerView folderList;
	private SelectFolderAdapter folderAdapter;

	/**
	 * Read from the "images" and "type" arguments on each resume; only "copy" and "move" lead to a
	 * transfer.
	 */
	private List<ImageDetail> images;
	private String operation;

	private AlbumManager folderManager;
	private ProgressDialog progressDialog;
	/**
	 * Created with the fragment, so posted Runnables run on that thread's looper.
	 */
	private Handler handler = new Handler();

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.album_fragment_select_folder, container, false);

		x.view().inject(this, rootView);

		folderList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		folderList.setHasFixedSize(true);
		folderAdapter = new SelectFolderAdapter(getActivity());
		folderList.setHasFixedSize(true);
		folderAdapter.setItemListener(new SelectFolderAdapter.ItemClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onItemClick(View view, int position) {
				handleFolderClick(view, position);
			}
		});

		folderManager = AlbumManager.getInstance();

		return rootView;
	}

	private void handleFolderClick(View view, int position) {
		// The last position holds the create-album entry, which stays last when folders are added,
		// so it opens the name dialog instead of a transfer.
		if (position == folderAdapter.getItemCount() - 1) {
			showNewFolderDialog();
		} else {
			TextView textView = (TextView) view.findViewById(R.id.titleView);
			// Folder rows carry their ImageInfo as the tag of titleView.
			ImageInfo folder = (ImageInfo) textView.getTag();

			// Any other operation value makes a folder click do nothing.
			if ("copy".equals(operation) || "move".equals(operation)) {
				transferToFolder(folder);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Arguments must be set before the fragment resumes; they are read again on every resume.
		Bundle extras = getArguments();
		images = extras.getParcelableArrayList("images");
		operation = extras.getString("type");
		if ("copy".equals(operation)) {
			activity.getSupportActionBar().setTitle(R.string.album_action_copy);
		} else if ("move".equals(operation)) {
			activity.getSupportActionBar().setTitle(R.string.album_action_move);
		}

		List<ImageInfo> folders = folderManager.prepareFolders();
		List<ImageInfo> prepared = new ArrayList<ImageInfo>();
		// A null folder list returns before any adapter is set, so no list appears.
		if (folders == null)
			return;
		// Collections.copy needs a destination at least as long as the source, so the list is
		// first filled with nulls. For example, 3 folders give 3 nulls that the copy overwrites,
		// and the create entry then becomes index 3. Appending to this separate list leaves the
		// manager's list unchanged.
		Collections.addAll(prepared, new ImageInfo[folders.size()]);
		Collections.copy(prepared, folders);

		// The create entry has only a display name. Its position is caught before any transfer, so
		// it is never used as a target.
		ImageInfo addFolder = new ImageInfo();
		addFolder.displayName = activity.getResources().getString(R.string.album_create_album);
		prepared.add(addFolder);

		folderAdapter.setFolders(prepared);
		folderList.setAdapter(folderAdapter);
	}

	private void transferToFolder(final ImageInfo folder) {
		// Records the current time in AppConfig.lastUpdateTime before any check.
		AppConfig.lastUpdateTime = System.currentTimeMillis();
		String path = "";
		// From API level 19 on, a folder outside the external storage root is refused with a toast
		// worded for copy or move.
		if (Build.VERSION.SDK_INT >= 19) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!folder.absPath.startsWith(path)) {
				Toast.makeText(AppConfig.application, "copy".equals(operation) ? R.string.info_alert3 : R.string.info_alert2, Toast.LENGTH_LONG).show();
				return;
			}
		}
		String message = getString(R.string.info_alert4);
		DialogUtils.showTipsDialogWithButtonTexts(activity, "", message, getString(R.string.btn_yes), getString(R.string.btn_no), false, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shown on confirm. onStart may dismiss it at once, and each finished path
						// dismisses it again through handler.
						progressDialog = ProgressDialog.show(activity, "", activity.getText(R.string.info_loading));

						// A copy ends by setting videoCount to 1, showing success and popping one
						// fragment, all on handler.
						if ("copy".equals(operation)) {
							AlbumManager.getInstance().copyItems(activity, images, folder.absPath, new ScanCallback() {
								@Override
								public void onStart() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onResult(Object source, Object result) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}

											AppConfig.videoCount = 1;
											Toast.makeText(AppConfig.application, R.string.info_success, Toast.LENGTH_SHORT).show();
											activity.popFragment(1);
										}
									});
								}
							});
						} else {
							// A move copies to the target first, then updates stored paths from
							// the list copyItems delivers as source. Only after that does it
							// delete the originals, and the success toast and pop wait for the
							// delete result.
							AlbumManager.getInstance().copyItems(activity, images, folder.absPath, new ScanCallback() {
								@Override
								public void onStart() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onResult(Object source, Object result) {
									// These database updates run directly in the callback, before
									// deleteItems starts.
									AlbumDbManager.getInstance().updateImagePaths((List) source);
									AlbumDbManager.getInstance().updateLocalImagePaths((List) source);

									handler.post(new Runnable() {
										@Override
										public void run() {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
										}
									});

									AlbumManager.getInstance().deleteItems(activity, images, new ScanCallback() {
										@Override
										public void onStart() {

										}

										@Override
										public void onResult(Object source, Object result) {
											AppConfig.videoCount = 2;
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (progressDialog != null) {
														progressDialog.dismiss();
													}

													Toast.makeText(AppConfig.application, R.string.info_success, Toast.LENGTH_SHORT).show();
													activity.popFragment(1);
												}
											});
										}
									});
								}
							});
						}
					}
				}, null, null, false);

	}

	/**
	 * Asks for a name and, if valid, inserts an entry for basePath/DCIM/name before the
	 * create-album item. This adds only a list entry; no directory is created here.
	 */
	private void showNewFolderDialog() {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View newFolderView = factory.inflate(R.layout.album_pop_new_folder, null);
		final EditText folderNameView = (EditText) newFolderView.findViewById(R.id.folderNameView);

		new AlertDialog.Builder(activity).setTitle(R.string.info_enter_name).setView(newFolderView)
				.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Keeps the dialog open first, so each early return below leaves it on
						// screen to correct the name. Only a successful add, or the negative
						// button, lets it close.
						setDialogShowing(dialogInterface, false);

						String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
						String folderName = folderNameView.getText().toString();

						// Blank and whitespace-only names are refused.
						if (folderName == null || folderName.trim().length() == 0) {
							Toast.makeText(AppConfig.application, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
							return;
						}

						// Rejects names containing a backslash, slash, colon, asterisk, question
						// mark, double quote, less-than, greater-than or vertical bar.
						String regex = "[\\\\/:*?\"<>|]";
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(folderName);
						if (matcher.find()) {
							Toast.makeText(AppConfig.application, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
							return;
						}

						// The name is trimmed first, so " Trips " checks basePath/DCIM/Trips. An
						// existing directory with that name is refused.
						File newDirectory = new File(basePath + "/DCIM/" + folderName.trim());
						if (newDirectory.exists() && newDirectory.isDirectory()) {
							Toast.makeText(AppConfig.application, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
							return;
						}

						ImageInfo folder = new ImageInfo();
						folder.displayName = folderName.trim();
						folder.absPath = basePath + "/DCIM/" + folder.displayName;
						// Inserted at size() - 1 so the create entry stays last. With 4 entries,
						// the new folder lands at index 3 and the create entry moves to 4.
						folderAdapter.folders.add(folderAdapter.folders.size() - 1, folder);
						folderAdapter.notifyDataSetChanged();
						Toast.makeText(AppConfig.application, R.string.info_enter_alert3, Toast.LENGTH_SHORT).show();

						setDialogShowing(dialogInterface, true);
					}
				}).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 点中按钮后对话框关闭
						setDialogShowing(dialogInterface, true);
					}
				}).create().show();
	}

	/**
	 * Uses reflection to set the mShowing field declared on the dialog's superclass, where true
	 * lets the dialog close. Any failure, such as the field not being found, is only printed.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean isClose) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 通过修改mShowing控制点击按钮后对话框是否关闭，false时对话框保持显示
			field.set(dialog, isClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * No items of its own; every selection goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
