/*
 * Shows media folders from the AlbumManager singleton as a two-column grid. Folders can be opened,
 * sorted, or picked in a selection mode and deleted. onResume either starts a scan or reuses the
 * folders AlbumManager already holds. Scan and delete callbacks post their UI work through the
 * handler created in createView. The camera folder is kept first and DCIM/1Gallery second after
 * each scan and each sort. The isInitialized flag marks selection mode; onOptionsItemSelected sets
 * it and refresh clears it, and the options menu is chosen by it.
 */
package com.obsavel.album.folder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.obsavel.album.adapter.FolderAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FolderFragment2 extends AlbumSelectFragment {
    @ViewInject(R.id.folderGridView)
    private GridView folderGridView;
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;

    // data
    private AlbumManager folderModel;
    private Handler handler;

    private FolderAdapter folderAdapter;
    private List<ImageInfo> selectedFolders;
    /**
     * Starts empty so the first sortFolders call sees a new key and resets the order to ascending.
     */
    private String lastSortKey = "";
    /**
     * Flipped after every sort, so picking the same key again reverses the order; picking a
     * different key resets it to true first.
     */
    private boolean ascending = true;// 升序降序标记

    /**
     * Matched case-insensitively against the end of a folder's absPath, so a path ending in
     * dcim/camera also counts.
     */
    private String cameraPath = "DCIM/Camera";
    private String rootPath;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_folders,
                container, false);
        // inject the annotated views
        x.view().inject(this, rootView);

        rootPath =Environment.getExternalStorageDirectory().getAbsolutePath();

        // Only the RecyclerView is used; the GridView from the layout stays hidden.
        recyclerView.setVisibility(View.VISIBLE);
        folderGridView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // init
        if (handler == null) {
            // Created on the thread running createView, so every Runnable posted to it later runs
            // on that thread.
            handler = new Handler();
        }
        selectedFolders = new ArrayList<ImageInfo>();

        folderAdapter = new FolderAdapter(getActivity(), this);
        recyclerView.setAdapter(folderAdapter);

        folderAdapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            public void onItemLongClick(View view, int position) {
            }

            public void onItemClick(View view, int position) {
                // The clicked folder is read from the tag on the item's titleView, so
                // FolderAdapter must store the ImageInfo there.
                ImageInfo folder = (ImageInfo) view.findViewById(R.id.titleView).getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("folder", folder);
                activity.switchFragment(7, bundle, true,2);
                // go back
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });

        folderModel = AlbumManager.getInstance();

        return rootView;
    }

    public void onResume() {
        super.onResume();
        activity.getSupportActionBar().setTitle(R.string.flickmoment_select_str);
        // A fresh scan runs when AlbumManager has no folders, when imageCount is 1, or when
        // isLoading is set. Both flags are reset so that the next resume can reuse the result.
        if (folderModel.prepareFolders() == null || AppConfig.imageCount == 1 || AppConfig.isLoading) {
            AppConfig.imageCount = 0;
            AppConfig.isLoading = false;
            activity.getLoadingView().setVisibility(View.VISIBLE);

            folderModel.loadFolders(activity, true, new ScanCallback() {
                @Override
                public void onStart() {
                    // Posted because this callback may come from the scanning thread, where the
                    // loading view must not be touched.
                    handler.post(new Runnable() {
                        public void run() {
                            activity.getLoadingView().setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResult(Object result, Object key) {
                    // A null result leaves the adapter as it was.
                    if (result == null)
                        return;
                    final List<ImageInfo> list = (List<ImageInfo>) result;
                    // Puts folders with more pictures first and breaks ties by displayName. For
                    // example, counts 5 and 12 give 12 - 5 = 7 > 0, so the 12-picture folder comes
                    // first.
                    Collections.sort(list, new Comparator<ImageInfo>() {

                        @Override
                        public int compare(ImageInfo image1, ImageInfo image2) {
                            if (image1.pictureCount == image2.pictureCount) {
                                return image1.displayName.compareTo(image2.displayName);
                            } else {
                                return image2.pictureCount - image1.pictureCount;
                            }
                        }
                    });

                    // Moves the first matching folder to the front. The loop breaks right after
                    // changing the list, because iterating further would throw
                    // ConcurrentModificationException.
                    for (ImageInfo image : list) {
                        if (image.absPath.toUpperCase().endsWith(cameraPath.toUpperCase())) { // 吧相机胶卷排在第一位
                            list.remove(image);
                            list.add(0, image);
                            break;
                        }
                    }

                    for (ImageInfo image : list) {
                        // Unlike the camera check, this match is case-sensitive.
                        if (image.absPath.endsWith("DCIM/1Gallery")) { // 把DCIM/1Gallery排在第二位
                            list.remove(image);
                            // The item was already removed, so a one-element list has size 0 here
                            // and min(1, 0) puts the folder back at index 0.
                            list.add(Math.min(1, list.size()), image);
                            break;
                        }
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            // Requires the scan result to be an ArrayList, otherwise this cast
                            // throws.
                            folderAdapter.setFolders((ArrayList<ImageInfo>) list);
                            if (list.size() <= 0) {
                                // Logs an analytics event when the scan found no folders.
                                com.umeng.analytics.MobclickAgent.onEvent(activity, "VIEW_ACTIVITY_ACTION_SELECT_NO_DATA");
                            }
                            activity.getLoadingView().setVisibility(View.GONE);
                        }
                    });

                }
            });
        } else {
            // Reuses the folders AlbumManager already holds, without sorting or moving camera
            // folders as the scan path does.
            folderAdapter.setFolders((ArrayList<ImageInfo>) folderModel.prepareFolders());

            if (folderAdapter.folders == null || folderAdapter.folders.size() <= 0) {
                /**
                 * 行为统计：进入了folderActivity，且无图片数据
                 */
                com.umeng.analytics.MobclickAgent.onEvent(activity, "VIEW_ACTIVITY_ACTION_SELECT_NO_DATA");
            }
        }
        // Leaves selection mode if the fragment was left while selecting.
        refresh();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In selection mode the select menu appears only once something is selected; outside
        // selection mode the entrance menu is shown.
        if (isInitialized && selectedFolders.size() > 0) {
            inflater.inflate(R.menu.album_menu_folder_select, menu);
        } else if (!isInitialized) {
            inflater.inflate(R.menu.album_menu_folder_entrance, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Enters selection mode. The adapter is redrawn and the menu rebuilt, so both can
                // react to isInitialized.
                isInitialized = true;
                folderAdapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu();
                activity.setNavigationIcon(R.drawable.ic_cancel);
                activity.getSupportActionBar().setBackgroundDrawable(
                        activity.getResources().getDrawable(R.drawable.select_back));
                activity.getSupportActionBar().setTitle(
                        R.string.info_select_folders);
                return true;
            case R.id.action_sort:
                showSortMenu(activity.findViewById(R.id.menuView));
                return true;
            case R.id.delete:// delete folders
                if (selectedFolders.size() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_select1,
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                // On KITKAT and later, deletion is refused when any selected folder lies outside
                // the primary external storage root. For example, a folder on a second storage
                // volume would not start with rootPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String rootPath = Environment
                            .getExternalStorageDirectory().getAbsolutePath();
                    for (ImageInfo folder : selectedFolders) {
                        if (!folder.absPath.startsWith(rootPath)) {
                            Toast.makeText(AppConfig.application,
                                    R.string.info_alert1, Toast.LENGTH_SHORT)
                                    .show();
                            return true;
                        }
                    }
                }

                String message = String.format(
                        "",
                        selectedFolders.size());

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Deletes all selected folders, then posts refresh to the
                                        // handler so selection mode ends on the handler's thread
                                        // once the result arrives.
                                        AlbumManager.getInstance().deleteFolders(activity,
                                                selectedFolders,
                                                new ScanCallback() {
                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onResult(Object result,
                                                                         Object result2) {
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                refresh();
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                }).setNegativeButton(R.string.btn_cancel, null)
                        .create().show();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        // Does nothing outside selection mode, so it is safe to call on every resume.
        if (isInitialized) {
            for (ImageInfo folder : selectedFolders) {
                // Resets the hidden field to 0 for each selected folder before the selection is
                // dropped.
                folder.hidden = 0;
            }
            selectedFolders.clear();
            isInitialized = false;
            folderAdapter.notifyDataSetChanged();
            activity.setNavigationIcon(R.drawable.ic_menu);
            activity.invalidateOptionsMenu();
            activity.getSupportActionBar().setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.menu_focus));
            // Restores the normal action bar: menu icon, menu_focus background and the app name as
            // title.
            activity.getSupportActionBar().setTitle(com.mobi.sdk.R.string.app_name);
        }
    }

    public void showSortMenu(View button) {
        PopupMenu popup = new PopupMenu(activity, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.album_menu_folder_sort, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any popup item other than action_by_name sorts by date.
                sortFolders(item.getItemId() == R.id.action_by_name ? "name" : "date");
                return false;

            }
        });
        popup.show();
    }

    /**
     * Sorts the adapter's own list in place, so the adapter only needs notifyDataSetChanged
     * afterwards.
     */
    public void sortFolders(final String sortKey) {
        final List<ImageInfo> folders = folderAdapter.folders;
        // Switching keys restarts at ascending; repeating a key uses the flag flipped by the last
        // call.
        if (!lastSortKey.equals(sortKey)) {
            ascending = true;
        }
        // The comparator reads ascending during the sort, before the flip below. With the key date
        // and ascending true it falls through to the last return, so newer folders (larger
        // modifyTime) come first. Sorting by name, then name again, then date gives A to Z, then Z
        // to A, then newest first.
        Collections.sort(folders, new Comparator<ImageInfo>() {

            @Override
            public int compare(ImageInfo folder1, ImageInfo folder2) {
                if ("name".equals(sortKey) && ascending) {
                    return folder1.displayName.compareTo(folder2.displayName);
                } else if ("name".equals(sortKey) && !ascending) {
                    return folder2.displayName.compareTo(folder1.displayName);
                } else if ("date".equals(sortKey) && !ascending) {
                    return (int) (folder1.modifyTime - folder2.modifyTime);
                }
                return (int) (folder2.modifyTime - folder1.modifyTime);
            }
        });
        lastSortKey = sortKey;
        ascending = !ascending;

        // Puts the camera folder back at the front after sorting, so no sort order can move it.
        for (ImageInfo image : folders) {
            if (image.absPath.toUpperCase().endsWith(cameraPath.toUpperCase())) { // 吧相机胶卷排在第一位
                folders.remove(image);
                folders.add(0, image);
                break;
            }
        }

        // Puts DCIM/1Gallery second. On an empty remainder it lands at index 0, as in the scan
        // path.
        for (ImageInfo image : folders) {
            if (image.absPath.endsWith("DCIM/1Gallery")) { // 把DCIM/1Gallery排在第二位
                folders.remove(image);
                folders.add(Math.min(1, folders.size()), image);
                break;
            }
        }

        folderAdapter.notifyDataSetChanged();
    }

}
