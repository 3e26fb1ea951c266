/*
 * Feeds a list of downloadable music materials into list rows and runs each row's download
 * lifecycle. getView reads each material's state from the application-wide state map and task
 * list, picks which of the download button, progress text, state button and complete icon are
 * visible, and stores a ViewHolder on the row and on the download button. onClick reads that
 * holder back and, by its state, starts, updates, pauses or resumes a download, or opens the
 * detail screen. Start and update requests pass through a worker thread to messageHandler, which
 * calls prepareMaterialDownload and switches the row to downloading. The completion icon forwards
 * taps to the OnMaterialActionListener unless type is 0.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadUtils;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.audio.MaterialDownloadTask;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 
 * @ClassName: MaterialMusicAdapter
 * @Description: 音乐列表适配器
 * 
 */
public class MaterialMusicAdapter extends BaseAdapter implements
		View.OnClickListener {


	private Context context;
	private List<Material> materials;
	private LayoutInflater inflater;

	/**
	 * Base of every download request; the query parameters are appended after the "?" starting
	 * with "&lang=", giving for example
	 * "...downloadMaterial.htm?&lang=en&osType=1&materialId=7&verCode=0&newVerCode=3".
	 */
	private String downloadUrlBase;

	/**
	 * Shared cover options: placeholder while loading and on an empty URL or failure, exact
	 * scaling, RGB_565 bitmaps, and both disk and memory caches.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the adapter; the download threads started in onClick post to it so row views
	 * are changed on that thread.
	 */
	private Handler messageHandler;
	/**
	 * 0：完成图标显示为已下载且不可点击，其他值显示为添加按钮
	 */
	private int type;

	/**
	 * Holder of the most recent download-button click; the worker threads read it when they build
	 * downloadUrl.
	 */
	ViewHolder clickedHolder; // 当前被点击的ViewHorder

	// 从通知栏推送过来的
	private Boolean fromPush = false;

	/**
	 * May be null; the completion-icon click checks for null before calling it.
	 */
	private OnMaterialActionListener actionListener;

	/**
	 * Must run on a thread with a Looper because messageHandler is created here. A type of 0
	 * disables the completion icon's action, and fromPush only adds an analytics event when a
	 * download starts.
	 */
	public MaterialMusicAdapter(Context context, Boolean fromPush, int type,
			OnMaterialActionListener actionListener) {
		this.context = context;
		this.type = type;
		this.actionListener = actionListener;
		this.inflater = LayoutInflater.from(context);
		this.materials = new ArrayList<Material>();
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.cacheInMemory(true).build();
		downloadUrlBase = ConfigServer.getZoneUrl()
				+ "/musicClient/downloadMaterial.htm" + "?";
		this.fromPush = fromPush;
		
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 1 is ever sent: msg.obj is the clicked ViewHolder and the bundle
				// carries oldVerCode, which is 0 for a new download and the stored version for an
				// update.
				if (msg.what == 1) {
					ViewHolder holder = (ViewHolder) msg.obj;
					boolean startResult = prepareMaterialDownload(
							holder.material,
							holder.material.getMaterial_name(),
							holder.state, msg.getData().getInt("oldVerCode", 0));
					if (startResult) {
						if (MaterialMusicAdapter.this.fromPush) {
							MobclickAgent.onEvent(
									MaterialMusicAdapter.this.context,
									"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						// The row moves to state 1 with "0%" only when the task reports that it
						// started, so a failed start leaves the row as it was.
						holder.state = 1;
						holder.stateButton.setVisibility(View.VISIBLE);
						holder.processView.setVisibility(View.VISIBLE);
						holder.processView.setText("0%");
					}
				}
			}
		};
		
		// Starts empty; getView looks up a preview task for each Material here.
		this.materialPreviewers = new HashMap<Material, MaterialDownloadTask>();
	}

	/**
	 * Appends to the current list; a null or empty list changes nothing and does not notify, and
	 * with isNotifyDataSetChanged false the caller has to call notifyDataSetChanged itself.
	 */
	public void addMaterialList(ArrayList<Material> materialLst,
			boolean isNotifyDataSetChanged) {
		if (null != materialLst && materialLst.size() > 0) {
			this.materials.addAll(materialLst);
			Logger.logError("MaterialMusicAdapter", "setList() materialLst.size()"
					+ materials.size());
			if (isNotifyDataSetChanged) {
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Appends rather than replaces and always notifies; a null argument is ignored. When materials
	 * is null, the caller's list object itself is adopted, so later appends change that list.
	 */
	public void setMaterialList(ArrayList<Material> materialLst) {
		if (materialLst == null) {
			return;
		}
		if (this.materials == null) {
			this.materials = materialLst;
			notifyDataSetChanged();
			return;
		}
		this.materials.addAll(materialLst);
		Logger.logError("MaterialMusicAdapter", "setList() materialLst.size()"
				+ materials.size());
		notifyDataSetChanged();

	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must notify or add items afterwards.
	 */
	public void clearMaterials() {
		materials.clear();
	}

	@Override
	public int getCount() {
		if (materials != null) {
			return materials.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	/**
	 * No bounds check: a position outside 0..getCount()-1 throws IndexOutOfBoundsException.
	 */
	public Material getMaterial(int position) {
		return materials.get(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Material material = getMaterial(position);
		if (view == null) {
			view = inflater.inflate(R.layout.material_listview_audio, parent,
					false);
		}

		// Recycled rows carry their ViewHolder in the tag. A fresh inflate has none, so the views
		// are looked up once and the holder is stored by view.setTag(holder) further down.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.itemLayout = (FrameLayout) view.findViewById(R.id.fl_material_material_item);
			holder.coverView = (ImageView) view
					.findViewById(R.id.iv_cover_material_item);
			holder.nameView = (TextView) view
					.findViewById(R.id.tv_name_material_item);
			holder.downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
			// The adapter itself is the listener; onClick recognises this button by its id and
			// reaches the row through the button's tag.
			holder.downloadButton.setOnClickListener(this);
			holder.completeView = (ImageView) view.findViewById(R.id.iv_complete_material_item);
			holder.newView = (ImageView) view
					.findViewById(R.id.iv_new_material_item);
			holder.newNameView = (ImageView) view
					.findViewById(R.id.iv_new_material_item_name);
			holder.processView = (TextView) view.findViewById(R.id.tv_process_material_item);
			holder.stateButton = (Button) view.findViewById(R.id.btn_download_state_material_item);
			
			holder.soundView = (ImageView) view.findViewById(R.id.iv_sound);
			holder.adLayout = (FrameLayout) view.findViewById(R.id.fl_ad_material_item);
			holder.adRootLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
			holder.adCoverView = (ImageView) view.findViewById(R.id.iv_ad_cover_material_item);
			holder.adNameView = (TextView) view.findViewById(R.id.tv_ad_name_material_item);
			holder.adPaperView = (TextView) view.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) view.findViewById(R.id.btn_ad_action_material_item);
		} else {
			holder.bound = false;
		}

		if (material != null) {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.adLayout.setVisibility(View.GONE);
			
			holder.nameView.setText(material.getMaterial_name());
			holder.iconUrl = material.getMaterial_icon();
			boolean newMaterial = false;
			// The cover is shown only when the icon URL contains "http"; otherwise the cover and
			// its corner new badge are both hidden.
			if (holder.iconUrl != null && holder.iconUrl.contains("http")) {
				holder.coverView.setVisibility(View.VISIBLE);

				if (material.getIs_new() == 1) {
					holder.newView.setVisibility(View.VISIBLE);
					newMaterial = true;
				} else {
					holder.newView.setVisibility(View.GONE);
					newMaterial = false;
				}
				VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverView, imageOptions);
			} else {
				holder.coverView.setVisibility(View.GONE);
				holder.newView.setVisibility(View.GONE);
			}
			// 是否显示new_name
			if (newMaterial) {
				holder.newNameView.setVisibility(View.GONE);
			} else {
				// Reached only when no cover badge was shown, so a new material without a usable
				// icon URL gets the badge beside its name instead.
				if (material.getIs_new() == 1) {
					holder.newNameView.setVisibility(View.VISIBLE);
				} else {
					holder.newNameView.setVisibility(View.GONE);
				}
			}

			// Reset before the lookup so a recycled holder never keeps the previous row's state.
			holder.state = 0;
			int i = 0;
			// The state map holds an Integer per material id; a missing entry counts as 0, not
			// downloaded.
			if (VideoEditorApplication.getInstance()
					.getMaterialStateMap()
					.get(material.getId()) != null) {
				i = VideoEditorApplication.getInstance()
						.getMaterialStateMap()
						.get(material.getId());
				Logger.logError("MaterialMusicAdapter", "not null   getMaterial_name"
						+ material.getMaterial_name() + ";   material_id"
						+ material.getId() + ";  i" + i);
			} else {
				Logger.logError("MaterialMusicAdapter", "null   getMaterial_name"
						+ material.getMaterial_name() + ";   material_id"
						+ material.getId() + ";  i" + i);
			}
			// Maps the stored state to the row controls and holder.state: 0 not downloaded, 1
			// downloading, 2 and 3 complete icon, 4 update available, 5 paused. Any other value
			// takes default and is shown like 3. Java matches cases by value, so default sitting
			// before case 0 does not change which branch runs, and it ends in break.
			switch (i) {
			case 3:
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeView.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.processView.setVisibility(View.GONE);
				break;
			default:
				holder.downloadButton.setVisibility(View.VISIBLE);
				Logger.logError("MaterialMusicAdapter", "default  View.GONE    holder.state = 3    itemposition为"
						+ position);
				holder.stateButton.setVisibility(View.GONE);
				holder.processView.setVisibility(View.GONE);
				holder.state = 3;
				holder.completeView.setVisibility(View.VISIBLE);
				break;
			case 0:
				Logger.logError("MaterialMusicAdapter", "case0   iv_new     holder.state = 0  itemposition为"
						+ position);
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.completeView.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.processView.setVisibility(View.VISIBLE);
				holder.processView
						.setText(context
								.getResources()
								.getString(R.string.material_downlaod_state));
				holder.state = 0;
				break;
			case 1:// 正在下载中
				// A task whose state is 6 gets the pause text but holder.state stays 0 from above;
				// onClick checks for task state 6 first, so a tap resumes it.
				if (VideoEditorApplication.getInstance().taskList
						.get(material.getId()) != null
						&& VideoEditorApplication.getInstance()
								.taskList
								.get(material.getId()).state == 6) {
					Logger.logError("MaterialMusicAdapter", "taskList state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.completeView.setVisibility(View.GONE);
					holder.stateButton.setVisibility(View.VISIBLE);
					holder.stateButton.setText("");
					holder.processView.setVisibility(View.VISIBLE);
					holder.processView.setText(context.getResources()
							.getString(R.string.material_pause_state));
					break;
				}
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.completeView.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				Logger.logError("MaterialMusicAdapter", "case1   iv_loading     holder.state = 1   itemposition为"
						+ position);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.state = 1;
				holder.processView.setVisibility(View.VISIBLE);
				// Progress comes from the size of the partial file on disk, falling back to the
				// recorded downloadLength when that file does not exist.
				SiteInfoBean siteInfoBeanNew = VideoEditorApplication.getInstance().taskList
						.get(material.getId());
				if (siteInfoBeanNew != null) {
					File file = new File(siteInfoBeanNew.sFilePath
							+ File.separator + siteInfoBeanNew.sFileName);
					long length = 0;
					if (file.exists()) {
						length = file.length();
					} else {
						length = siteInfoBeanNew.downloadLength;
					}
					// The cast applies to the floored value, so the division by 10 is integer
					// division and truncates to a whole percent: 1234 of 5000 bytes gives 0.2468 ×
					// 1000 = 246.8, floor 246, then 246 / 10 = 24, shown as "24%".
					int showPrecent = (int) Math
							.floor(((float) length / (float) siteInfoBeanNew.fileSize) * 1000) / 10;
					holder.processView.setText(showPrecent + "%");
				} else {
					holder.processView.setText("0%");
				}
				break;
			case 2:
				Logger.logError("MaterialMusicAdapter", "case1   View.GONE holder.state = 2  itemposition为"
						+ position);
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeView.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.processView.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				break;
			case 4:
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.state = 4;
				holder.processView.setVisibility(View.VISIBLE);
				holder.processView.setText(context.getResources().getString(
						R.string.material_updtae_state));
				break;
			case 5:
				holder.downloadButton.setVisibility(View.VISIBLE);
				Logger.logError("MaterialMusicAdapter", "case1  iv_pause     holder.state = 5  itemposition为"
						+ position);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.processView.setText(context.getResources().getString(
						R.string.material_pause_state));
				holder.state = 5;
				holder.processView.setVisibility(View.VISIBLE);
				break;
			}

			// The download button and cover carry the holder for onClick, while the state,
			// complete and progress views get string tags built from the material id, such as
			// "process7".
			holder.material = material;
			holder.position = position;
			holder.coverView.setTag(holder);
			holder.stateButton.setTag("state" + material.getId());
			holder.downloadButton.setTag(holder);
			holder.completeView.setTag("play" + material.getId());
			holder.processView.setTag("process" + material.getId());
			view.setTag(holder);
		}
		// Runs for every row: type 0 shows the downloaded icon and any other value shows the add
		// icon.
		if(type==0){
			holder.completeView.setImageResource(R.drawable.ic_audio_download_ok);
		}else{
			holder.completeView.setImageResource(R.drawable.bt_audio_add);
		}
		// A new listener is set on each bind so it captures this row's material. The view is
		// disabled only while the listener runs and is re-enabled right after.
		holder.completeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					return;
				}
				v.setEnabled(false);
				if (actionListener != null) {
					actionListener.onMaterialAction(
							MaterialMusicAdapter.this, material);
				}
				v.setEnabled(true);
			}
		});

		// The sound icon is hidden on every bind. A preview task stored for this material goes
		// into the icon's tag and is given the icon through bindIcon.
		holder.soundView.setVisibility(View.GONE);
		MaterialDownloadTask previewer = materialPreviewers.get(material);
		holder.soundView.setTag(previewer);
		if (previewer != null) {
			previewer.bindIcon(holder.soundView);
		}

		return view;
	}

	/**
	 * 下载按钮点击：按当前状态开始、暂停、继续或更新下载
	 */
	@Override
	public void onClick(View v) {
		// The download button's tag holds the row's ViewHolder, which getView sets.
		if (v.getId() == R.id.btn_download_material_item) {
			clickedHolder = (ViewHolder) v.getTag();
			final ViewHolder holder = clickedHolder;
			// Creates the shared task table if it is absent, so the lookups below always have a
			// table to read.
			if (VideoEditorApplication.getInstance().taskList == null) {
				VideoEditorApplication.getInstance().taskList = new Hashtable<Integer, SiteInfoBean>();
			}
			if (VideoEditorApplication.getInstance()
					.taskList.get(clickedHolder.material.getId()) != null) {
				Logger.logError("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
						+ VideoEditorApplication.getInstance()
								.taskList
								.get(clickedHolder.material.getId()).state);
			}

			// Checked before holder.state: a task in state 6 is resumed whatever the row state is,
			// except for rows in state 3.
			if (VideoEditorApplication.getInstance()
					.taskList
					.get(clickedHolder.material.getId()) != null
					&& VideoEditorApplication
							.getInstance()
							.taskList
							.get(clickedHolder.material.getId()).state == 6
					&& clickedHolder.state != 3) {
				Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
				Logger.logError("MaterialMusicAdapter", "holder1.state" + clickedHolder.state);
				Logger.logError("MaterialMusicAdapter", "state == 6");
				boolean isNetworkConn = DeviceUtil.isNetworkAvailable(context);
				if (isNetworkConn) {
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
							.taskList
							.get(clickedHolder.material.getId());
					// Marks the material as downloading in the shared map before queueing, so a
					// rebind during the download shows case 1.
					VideoEditorApplication.getInstance()
							.getMaterialStateMap()
							.put(siteInfoBean.materialID, 1);
					DownloadUtils.addDownloadTask(siteInfoBean, context);
					clickedHolder.state = 1;
					clickedHolder.stateButton.setVisibility(View.VISIBLE);
					clickedHolder.stateButton.setText("");
					clickedHolder.processView.setVisibility(View.VISIBLE);
					clickedHolder.processView.setText(siteInfoBean
							.getProgressText() + "%");
				} else {
					ToastUtil.showToastResGravityDuration(R.string.network_connect_error, -1, 0);
				}

			} else if (clickedHolder.state == 0) {
				// 下载操作
				boolean isNetwork = DeviceUtil.isNetworkAvailable(context);
				if (isNetwork) {
					// For state 0 the URL is built off the UI thread, and the holder captured at
					// click time is sent to messageHandler, which starts the download.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								clickedHolder.downloadUrl = downloadUrlBase
										+ "&lang="
										+ VideoEditorApplication.language
										+ "&osType=1&materialId="
										+ clickedHolder.material.getId()
										+ "&verCode=0&newVerCode="
										+ clickedHolder.material.getVer_code();

								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", 0);
								msg.setData(data);
								msg.obj = holder;
								messageHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
				}
			} else if (clickedHolder.state == 4) {
				// 更新操作
				boolean isNetwork = DeviceUtil.isNetworkAvailable(context);
				if (isNetwork) {
					Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
					// For an update the old version code comes from the download database record;
					// when there is none, 0 is sent and the request matches a fresh download.
					int verCode = 0;
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(clickedHolder.material.getId());
					if (siteInfoBean != null) {
						verCode = siteInfoBean.materialVerCode;
					}
					
					final int oldVerCode = verCode;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								clickedHolder.downloadUrl = downloadUrlBase
										+ "&lang="
										+ VideoEditorApplication.language
										+ "&osType=1&materialId="
										+ clickedHolder.material.getId()
										+ "&verCode=" + oldVerCode + "&newVerCode="
										+ clickedHolder.material.getVer_code();

								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", oldVerCode);
								msg.setData(data);
								msg.obj = holder;
								messageHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					ToastUtil.showToastResGravityDuration(R.string.network_bad, -1, 0);
				}
			} else if (clickedHolder.state == 1) {
				// 正在下载中 暂停操作
				Logger.logError("MaterialMusicAdapter", "设置holder1.state = 5");
				Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
				// The row switches to paused at once. The task-list entry then goes to pauseTask,
				// and the state map records 5 so a rebind shows case 5.
				clickedHolder.state = 5;
				clickedHolder.stateButton.setVisibility(View.VISIBLE);
				clickedHolder.stateButton.setText(context.getResources()
						.getString(R.string.material_pause_state));
				clickedHolder.processView.setVisibility(View.INVISIBLE);
				clickedHolder.processView.setText(context.getResources()
						.getString(R.string.material_pause_state));

				SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
						.get(clickedHolder.material.getId());
				Logger.logError("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
				if (siteInfoBean != null) {
					Logger.logError("MaterialMusicAdapter", "siteInfoBean.materialID "
							+ siteInfoBean.materialID);
					Logger.logError("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
				}
				VideoEditorApplication.getInstance().getDownloadTaskManager()
						.pauseTask(siteInfoBean);
				VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 5);

			} else if (clickedHolder.state == 5) {
				boolean isNetwork = DeviceUtil.isNetworkAvailable(context);
				if (isNetwork) {
					// Resumes only when a task-list entry exists; otherwise the click does
					// nothing.
					if (VideoEditorApplication
							.getInstance().getTaskList()
							.get(clickedHolder.material.getId()) != null) {
						clickedHolder.state = 1;
						clickedHolder.stateButton.setVisibility(View.VISIBLE);
						clickedHolder.stateButton.setText("");
						clickedHolder.processView.setVisibility(View.VISIBLE);
						SiteInfoBean siteInfoBean = VideoEditorApplication
								.getInstance().taskList
								.get(clickedHolder.material.getId());
						clickedHolder.processView.setText(siteInfoBean
								.getProgressText() + "%");
						VideoEditorApplication.getInstance().getMaterialStateMap()
								.put(clickedHolder.material.getId(), 1);
						DownloadUtils.addDownloadTask(
								VideoEditorApplication.getInstance().taskList
								.get(clickedHolder.material.getId()), context);
					}
				} else {
					ToastUtil.showToastResGravityDuration(R.string.network_connect_error, -1, 0);
				}
			} else if (clickedHolder.state == 2) {
				// 下载完成
				clickedHolder.state = 2;
				// A finished row only reports an analytics event.
				MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
			} else if (clickedHolder.state == 3) {
				// Passing the Material as an Intent extra requires it to be Serializable or
				// Parcelable.
				Intent intent = new Intent(context, MaterialDetailActivity.class);
				intent.putExtra("material", clickedHolder.material);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 
	 * @Title: prepareMaterialDownload
	 * @Description: 准备下载素材方法，开始下载成功时返回true
	 * @param material
	 * @param materialName
	 * @param state
	 * @param oldVerCode
	 * @return boolean
	 */
	private boolean prepareMaterialDownload(Material material,
			String materialName, int state, int oldVerCode) {
		// Builds the same URL as onClick using oldVerCode, targets the music download directory,
		// and queues a SiteInfoBean carrying every material field. The update tag "supdate" is set
		// only when state is 4.
		boolean result = false;
		String apkUrl = downloadUrlBase + "&lang="
				+ VideoEditorApplication.language + "&osType=1&materialId="
				+ material.getId() + "&verCode=" + oldVerCode + "&newVerCode="
				+ material.getVer_code();
		String saveDirPath = GalleryPaths.getMusicDownloadDir();

		// id字段表示相应的服务器端素材id
		String id = material.getId() + ""; // 服务器端的素材id
		String material_name = material.getMaterial_name();
		String material_icon = material.getMaterial_icon();

		int material_id2 = material.getId();
		int material_music_id = material.music_id;
		int material_type = material.getMaterial_type();

		int ver_code = material.getVer_code();
		int file_size = material.getFile_size();
		double price = material.getPrice();
		String material_paper = material.getMaterial_paper();
		String material_detail = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int is_new = material.getIs_new();
		String material_pic = material.getMaterial_pic();
		int material_sort = material.getMaterial_sort();
		Gson gson = new Gson();
		// The item list is sent as JSON; a blank result shows a toast and skips the download, so
		// the method returns false.
		String itemList = gson.toJson(material.getItemlist());
		Logger.logInfo("MaterialMusicAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {
			// 添加下载任务
			String[] flag = DownloadUtils.startDownload(new SiteInfoBean(apkUrl,
					saveDirPath, id, 0, material_name, material_icon,
					material_id2, material_music_id, material_type, oldVerCode,
					ver_code, price, material_paper, material_detail, pub_time, is_new,
					material_pic, material_sort, itemList, file_size, state,
					1, null, null, null, (state == 4 ? "supdate" : "")),
					context);

			// Only a second element of "0" counts as started; any other value, or null, leaves
			// result false.
			if (flag[1] != null && flag[1].equals("0")) {
				// 开始下载
				result = true;
			}
		} else {
			ToastUtil.showToastResGravityDuration(R.string.download_fail_try_again, -1, 0);
		}
		return result;
	}

	/**
	 * Per-row view cache plus the row state; state uses the same codes as the state map and
	 * decides what onClick does. The ad views are looked up in getView, and the ad layout is
	 * hidden for every material row.
	 */
	public class ViewHolder {
		public FrameLayout itemLayout;
		public String iconUrl;
		public String downloadUrl;
		public Material material;
		public int position;
		public ImageView coverView;
		public TextView nameView;
		public Button downloadButton;
		public ImageView completeView;
		public ImageView newView;
		public ImageView newNameView;
		public TextView processView;
		public Button stateButton;
		public ImageView soundView;
		public FrameLayout adLayout;
		public RelativeLayout adRootLayout;
		public ImageView adCoverView;
		public TextView adNameView;
		public TextView adPaperView;
		public Button adActionButton;

		public int state = 0;
		/**
		 * Cleared when a holder is reused in getView.
		 */
		public boolean bound = false;
	}

	/**
	 * Keyed by Material, so lookups in getView depend on Material's equals and hashCode.
	 */
	private Map<Material, MaterialDownloadTask> materialPreviewers;

	/**
	 * Receives taps on the completion icon when type is not 0.
	 */
	public interface OnMaterialActionListener {

		public void onMaterialAction(MaterialMusicAdapter adapter,
				Material material);
	}
}
