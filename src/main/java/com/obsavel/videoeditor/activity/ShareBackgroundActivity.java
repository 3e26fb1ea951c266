package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;

public class ShareBackgroundActivity extends BaseActivity {
	public static boolean isSharing = false;
	private Context context;
	private int shareChannel;
	private String sharePath;
	/**
	 * Sent as EXTRA_TEXT by channels 5, 6, 7, 8, 9 and 11; the other channels do not attach it.
	 */
	String shareText = "#samplevideoapp make by @samplevideoapp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_messenager_background);
		context = this;
		// Falls back to 1 when the extra is absent, and 1 matches no branch in shareByChannel. In
		// that case no other app is launched. The same holds for 12 or any other unlisted value.
		shareChannel = getIntent().getIntExtra("shareChannel", 1);
		// Every branch except the unmatched ones builds a File or URI from this path, so callers
		// must pass an absolute path to the video.
		sharePath = getIntent().getStringExtra("path");
		// The share is started straight from onCreate, after the layout is set, so this activity
		// is the one left behind the target app.
		shareByChannel();
	}

	private void shareByChannel() {
		// Channel 2 sends to a component fixed in code rather than one picked by the user.
		if(shareChannel == 2) {
			Intent localIntent = new Intent();
			localIntent.setComponent(new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI"));
			localIntent.setAction("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File localFile = new File(sharePath);
			// The intent is sent only when the path names an existing regular file. Otherwise
			// nothing is launched and no message is shown.
			if ((localFile != null) && (localFile.exists())
					&& (localFile.isFile())) {
				localIntent.setType("video/*");
				localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
				startActivity(localIntent);
			}
		}
		// 分享通用
		else if (shareChannel == 3) {
			// Channels 3, 4, 5, 6, 7 and 11 read the caller's chosen app from this extra and build
			// the target component from its package and activity name.
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			ActivityInfo localActivityInfo = resolveInfo.activityInfo;
			ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName,
					localActivityInfo.name);
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setComponent(localComponentName);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File localFile = new File(sharePath);
			if ((localFile != null) && (localFile.exists())
					&& (localFile.isFile())) {
				localIntent.setType("video/*");
				localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
				startActivity(localIntent);
			}
		}
		else if (shareChannel == 4) {
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			Intent localIntent = new Intent();
			localIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
					resolveInfo.activityInfo.name));
			localIntent.setAction("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File localFile = new File(sharePath);
			if ((localFile != null) && (localFile.exists())
					&& (localFile.isFile())) {
				localIntent.setType("video/*");
				localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
				startActivity(localIntent);
			}
		}
		else if (shareChannel == 5) {
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			// Unlike channels 2 to 4, channel 5 does not check that the file exists before
			// launching.
			Uri mUri = Uri.fromFile(new File(sharePath));
            ActivityInfo localActivityInfo = resolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName,
                    localActivityInfo.name);
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("video/*");
            localIntent.setComponent(localComponentName);
            localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
		}
		//Youtube
		else if (shareChannel == 6) {
			ContentValues values = new ContentValues(4);
			values.put(Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			values.put(Video.Media.MIME_TYPE, "video/mp4");
			Logger.logInfo("cxs", "share path = " + sharePath);
			values.put(Video.Media.DATA, sharePath);
			ContentResolver contentResolver = context.getContentResolver();
			Uri mUri = contentResolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
			// When the insert returns no URI, the existing media row for the path is looked up. If
			// that also fails, a toast and an analytics event report it and no intent is sent.
			if (mUri == null) {
				String videoUri = getVideoUriFromPath(context, sharePath);
				if (videoUri == null) {
					ToastUtil.showToastGravityDuration(context.getResources().getString(R.string.share_info_error),
							-1, 1);
					com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
					return;
				}
				mUri = Uri.parse(videoUri);
			}
			// The ResolveInfo is read only after the media URI is settled, so a failed lookup
			// returns before touching it.
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			ActivityInfo localActivityInfo = resolveInfo.activityInfo;
			ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName,
					localActivityInfo.name);
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setComponent(localComponentName);
			localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
			localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
		}
		//LINE好友
		else if (shareChannel == 8) {
			// Channel 8 targets a fixed chat-picker component and sends the file URI together with
			// the share text.
			Uri mUri = Uri.fromFile(new File(sharePath));
	        ComponentName localComponentName = new ComponentName("jp.naver.line.android",
	                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
	        Intent localIntent = new Intent("android.intent.action.SEND");
	        localIntent.setType("video/*");
	        localIntent.setComponent(localComponentName);
	        localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
	        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
	        localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	        localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
	        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(localIntent);
		}
		//WhatsApp
		else if (shareChannel == 9) {
			// Channel 9 follows the same shape as channel 8, with a different fixed contact-picker
			// component.
			Uri mUri = Uri.fromFile(new File(sharePath));
	        ComponentName localComponentName = new ComponentName("com.whatsapp",
	                "com.whatsapp.ContactPicker");
	        Intent localIntent = new Intent("android.intent.action.SEND");
	        localIntent.setType("video/*");
	        localIntent.setComponent(localComponentName);
	        localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
	        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
	        localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	        localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
	        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(localIntent);
		}
		//SMS
		else if (shareChannel == 10) {
			File file = new File(sharePath);
			// Channel 10 passes "subject" and "body" under plain string keys. The subject is the
			// file name, and the body comes from the send_to_friend_sms string.
			Intent localIntent = new Intent(
					android.content.Intent.ACTION_SEND, Uri.parse("smsto:"));
			localIntent.putExtra("subject", file.getName()); 
			localIntent.setType("video/*");
			localIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
		}
		else if (shareChannel == 11) {
			// Channel 11 sends only the text and the stream, with no title or subject extras.
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			Uri mUri = Uri.fromFile(new File(sharePath));
			ActivityInfo localActivityInfo = resolveInfo.activityInfo;
			ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName,
					localActivityInfo.name);
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setComponent(localComponentName);
			localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
		}
		// FaceBook MESSENGER
		else if (shareChannel == 14) {
			ShareToMessengerParams shareToMessengerParams =
		            ShareToMessengerParams.newBuilder(
		            		Uri.parse("file://" + sharePath),
		                    "video/mp4")
		            .setMetaData("{ \"video\" : \"video\" }")
		            .build();
			// 1 is the request code handed to MessengerUtils, which starts the share from this
			// activity.
			MessengerUtils.shareToMessenger(
	                this,
	                1,
	                shareToMessengerParams);
		}
		else if (shareChannel == 13) {
			File file = new File(sharePath);
			Intent localIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			localIntent.putExtra("subject", file.getName());
			localIntent.setType("video/*");
			localIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
		}
		//Youtube
		else if (shareChannel == 7) {
			ResolveInfo resolveInfo = getIntent().getParcelableExtra("paramResolveInfo");
			Uri mUri = Uri.fromFile(new File(sharePath));

			// Only this one package takes the media-store route below. Every other chosen app gets
			// the plain file URI plus the share text.
			if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
				Logger.logDebug("shareDefault", "packageName"
						+ resolveInfo.activityInfo.packageName + "name"
						+ resolveInfo.activityInfo.name);
				Intent localIntent = new Intent("android.intent.action.SEND");
				localIntent.setType("video/*");
				localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
				localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				localIntent.setComponent(new ComponentName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(localIntent);

			} else {
				// Same registration and fallback as channel 6. On failure it returns before any
				// intent is built.
				ContentValues values = new ContentValues(4);
				values.put(Video.Media.DATE_ADDED,
						System.currentTimeMillis() / 1000);
				values.put(Video.Media.MIME_TYPE, "video/mp4");
				Logger.logInfo("cxs", "share path = " + sharePath);
				values.put(Video.Media.DATA, sharePath);
				ContentResolver contentResolver = context.getContentResolver();
				mUri = contentResolver.insert(
						Video.Media.EXTERNAL_CONTENT_URI, values);
				if (mUri == null) {
					String videoUri = getVideoUriFromPath(context, sharePath);
					if (videoUri == null) {
						ToastUtil
								.showToastGravityDuration(
										context.getResources()
												.getString(
														R.string.share_info_error),
										-1, 1);
						com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
						return;
					}
					mUri = Uri.parse(videoUri);
				}

				// Here the component is built from applicationInfo.packageName, while the other
				// branch uses activityInfo.packageName.
				ActivityInfo localActivityInfo = resolveInfo.activityInfo;
				ComponentName localComponentName = new ComponentName(
						localActivityInfo.applicationInfo.packageName,
						localActivityInfo.name);
				Intent localIntent = new Intent("android.intent.action.SEND");
				localIntent.setType("video/*");
				localIntent.setComponent(localComponentName);
				localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
				localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				localIntent.putExtra(Intent.EXTRA_STREAM, mUri);
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(localIntent);
			}
			
		}

	}
	
	/**
	 * Looks up the media-store row whose DATA column matches videoPath and returns its content URI
	 * as a string. It returns null when no row matches or when any step throws; in the throwing
	 * case it has already shown the error toast and logged the analytics event.
	 */
	public static String getVideoUriFromPath(Context context, String videoPath) {
		String videoUriStr = null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri videoUri;

		try {
			videoUri = Video.Media.getContentUri("external");
			String[] columns = { Video.Media._ID };
			// The path is passed as the LIKE argument with no wildcards added, so a path without %
			// or _ matches only itself.
			String where = Video.Media.DATA + " LIKE ?";
			String[] args = { videoPath };
			Cursor videoCursor_untrim = contentResolver.query(videoUri,
					columns, where, args, null);
			// With zero rows, the count check below closes the cursor and returns null before any
			// column is read.
			videoCursor_untrim.moveToFirst();
			int columnIndex = videoCursor_untrim
					.getColumnIndex(Video.Media._ID);

			Logger.logDebug("cxs", "columnIndex=" + columnIndex);

			if (videoCursor_untrim.getCount() == 0) {
				videoCursor_untrim.close();
				return null;
			}

			// Only the first matching row is used, even if several rows share the path.
			long video_id = videoCursor_untrim.getLong(columnIndex);
			videoCursor_untrim.close();
			if (video_id != -1) {
					videoUriStr = videoUri.toString() + "/" + video_id;
					
			}
			Logger.logInfo("cxs", "videoUriStr=" + videoUriStr);

		} catch (Exception e) {
			// Any exception in the query ends up here, including a null cursor failing at
			// moveToFirst. videoUriStr then stays null and is returned as null.
			ToastUtil.showToastGravityDuration(
					context.getResources().getString(
							R.string.share_info_error), -1, 1);
			com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		return videoUriStr;
	}
	
	/**
	 * Called when the user comes back after the target app was in front. The activity closes
	 * itself so this blank screen is not left behind. It also clears the shared output path.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		finish();
		VideoCreator.outputFilePath = null;
	}
	
}
