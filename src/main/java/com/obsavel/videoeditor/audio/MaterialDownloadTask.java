/*
 * Fetches a material's audio on a background thread and then starts an AudioPlayTask to play it.
 * downloadMaterial returns the cached audio.mp3 path when that file exists. Otherwise it downloads
 * a zip from the configured server, unpacks it into the material's folder and returns the expected
 * mp3 path, or null on failure. The material's status becomes 1 when the task starts, 3 on success
 * and 0 on failure, cancellation or reset. Only one play task is held, and starting a new one
 * cancels the previous one.
 */
package com.obsavel.videoeditor.audio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileDownloader;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ZipUtil;

import java.io.File;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialDownloadTask extends AsyncTask<String, Integer, String> {
    private View view;
    private Material material;
    private ImageView icon;
    private AudioPlayTask playTask;

    public MaterialDownloadTask(Material material, View view) {
        this.material = material;
        this.view = view;
    }

    public void bindIcon(ImageView icon) {
        this.icon = icon;
        if (playTask != null) {
            playTask.bindViews(this.icon, null);
        }
    }

    protected String downloadMaterial(String... params) {

        // For material id 42 this is <audioDir>/42material/audio.mp3, and the zip below unpacks
        // into the same 42material folder, so an earlier download skips the network.
        String last_path = GalleryPaths.getAudioDir() + File.separator + this.material.getId() + "material" + File.separator + "audio.mp3";
        File files = new File(last_path);
        if (files.exists()) {
            return last_path;
        }

        String path_zip = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
        String url = path_zip + "&lang=" + VideoEditorApplication.language + "&osType=1" + "&materialId=" + this.material.getId() + "&verCode=0" + "&newVerCode=" + this.material.getVer_code();

        Logger.logInfo("DownloadAsyncTask", "path_zip:" + path_zip + "\n zipUrl:" + url + "\n");
        // 2、以目标URL，目标路径下载zip文件
        String savePath = GalleryPaths.getAudioDir() + File.separator + this.material.getId() + "material.zip";
        int result_stauts = FileDownloader.download(url, savePath);
        // FileDownloader status 1 is the only value treated as success; any other status returns
        // null.
        if (result_stauts == 1) {
            // 3、压缩文件下载完成之后，首先删除目标文件目录，然后进行解压
            try {
                // Deleting the folder first keeps leftover files from an earlier download out of
                // the unpacked result; the zip itself is removed once it is extracted.
                String filePathTo = GalleryPaths.getAudioDir() + File.separator + this.material.getId() + "material";
                // 首先删除目标文件夹
                FileUtil.deleteDir(filePathTo);
                // 解压zip格式文件到目标文件夹
                Logger.logInfo("DownloadAsyncTask", "savePath:" + savePath + "\n filePathTo:" + filePathTo + "\n");
                ZipUtil.unzip(savePath, filePathTo, true);
                FileUtil.deleteFile(savePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return last_path;
        } else {
            return null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadMaterial(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        reset();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        reset();
    }

    @Override
    protected void onProgressUpdate(Integer... this_progress) {
        int progress = this_progress[0];
        System.out.println("progress:" + progress);
        this.material.setProgress(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            this.material.setStatus(3);
            if (playTask != null) {
                playTask.cancel(true);
            }

            this.material.setSave_path(result);
            // bindIcon must have been called with a non-null icon before this runs, because the
            // AudioPlayTask constructor reads the icon's context. The thread-pool executor keeps
            // the play task from waiting behind other AsyncTasks on the default serial executor.
            playTask = new AudioPlayTask(this.material, this.view, this.icon);
            playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.material.setStatus(0);
            reset();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.material.setStatus(1);
    }

    /**
     * cancel(true) only reaches the play task's onCancelled later, on the main thread, so
     * stopPlayback is also called directly to release the player now.
     */
    public void reset() {
        if (this.view != null) {
            this.view.setEnabled(true);
        }
        this.material.setStatus(0);
        if (playTask != null) {
            playTask.cancel(true);
            playTask.stopPlayback();
            playTask = null;
        }
    }
}
