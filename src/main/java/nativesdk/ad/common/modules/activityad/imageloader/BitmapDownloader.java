/*
 * Downloads an image over HTTP and turns it into a Bitmap, using Apache HttpClient below API 9 and
 * HttpURLConnection from API 9 on. Both paths do the same steps. They request with 20-second
 * timeouts and accept only status 200. When DiskCacheUtil reports a disk cache, the body is
 * streamed into a temp file while progress goes to ImageProgressTracker, and that file is decoded.
 * Otherwise the image is decoded straight from the network stream through SkipFixInputStream.
 * Caught exceptions and non-200 responses end in a null return.
 */
package nativesdk.ad.common.modules.activityad.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BitmapDownloader
{
    /**
     * The API level alone picks the path. Callers must expect null for any non-200 status or
     * caught failure.
     */
    public static Bitmap loadBitmap(Context context, String url)
    {
        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT < 9)
        {
            bitmap = downloadWithHttpClient(context, url);
        }
        else
        {
            bitmap = downloadWithUrlConnection(context, url);
        }

        return bitmap;
    }

    /**
     * DefaultHttpClient is used below API 8, because AndroidHttpClient exists only from API 8. For
     * the same reason, the finally block closes the client only when it is an AndroidHttpClient.
     */
    private static Bitmap downloadWithHttpClient(Context context, String url)
    {
        Bitmap bitmap = null;

        // 初始化客户端连接
        HttpClient client = null;
        if (Build.VERSION.SDK_INT < 8)
        {
            client = new DefaultHttpClient();
        }
        else
        {
            client = AndroidHttpClient.newInstance("Android");
        }

        // 实例化Get请求
        HttpGet get = new HttpGet(url);

        // Both limits are 20000 ms. CONNECTION_TIMEOUT bounds connecting, and SO_TIMEOUT bounds
        // each wait for socket data.
        client.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

        try
        {
            // 请求返回内容
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity entity = response.getEntity();
                // The declared length is -1 when the server sends none. It serves only as the
                // divisor of the progress ratio.
                long cacheSize = entity.getContentLength();
                if (entity != null)
                {
                    InputStream is = null;
                    File cacheFile = null;
                    FileOutputStream out = null;
                    try
                    {
                        is = entity.getContent();
                        if (DiskCacheUtil.isDiskCacheAvailable())
                        {
                            cacheFile = DiskCacheUtil.createTempFile(context);
                            // If no temp file can be created, nothing is read and bitmap stays
                            // null.
                            if (cacheFile != null)
                            {
                                out = new FileOutputStream(cacheFile);

                                BufferedInputStream in = new BufferedInputStream(is, 8192);
                                BufferedOutputStream bos = new BufferedOutputStream(out, 8192);

                                byte[] buffer = new byte[8192];
                                int cacheWritten = 0, read = -1;
                                // 边读网络流边写缓存文件，计算下载进度
                                while ((read = in.read(buffer)) > 0)
                                {
                                    bos.write(buffer, 0, read);

                                    cacheWritten += read;

                                    // Progress is the bytes written so far over the declared
                                    // length; for example, 16384 of 65536 bytes gives 0.25. The
                                    // url's entry is overwritten on every chunk.
                                    ImageProgressTracker.getInstance().setProgress(url,
                                            (cacheWritten * 1.0f) / cacheSize);
                                }
                                // The flush must come before closing the file. Without it the last
                                // partial buffer never reaches disk, and the decoder would read a
                                // truncated file.
                                bos.flush();
                                out.close();
                                is.close();

                                // The finished temp file is decoded, not the stream. Only a
                                // successful decode moves the file to the url's cache path, so a
                                // download that cannot be decoded is never cached.
                                bitmap = BitmapFileDecoder.decode(cacheFile.getAbsolutePath());
                                if (bitmap != null)
                                {
                                    cacheFile.renameTo(DiskCacheUtil.getCacheFile(context, url));
                                }
                            }
                        }
                        else
                        {
                            // With no disk cache, decoding reads the network stream directly and
                            // nothing is cached or tracked.
                            bitmap = BitmapFactory.decodeStream(new SkipFixInputStream(is));
                        }
                    }
                    finally
                    {
                        // This close covers a copy that threw midway; closing an already closed
                        // file stream again is harmless.
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                        // After a successful rename the temp path no longer exists. This delete
                        // therefore only removes a temp file left by a failed decode, failed
                        // rename or exception.
                        if (cacheFile != null)
                        {
                            cacheFile.delete();
                        }
                        // consumeContent releases the rest of the entity so its connection is
                        // freed.
                        entity.consumeContent();
                    }
                }
            }
        }
        catch (IOException e)
        {
            // 中断请求
            get.abort();
            bitmap = null;
        }
        catch (IllegalStateException e)
        {
            // 中断请求
            get.abort();
            bitmap = null;
        }
        catch (Exception e)
        {
            // 中断请求
            get.abort();
            bitmap = null;
        }
        finally
        {
            // The DefaultHttpClient created below API 8 is not closed here.
            if ((client instanceof AndroidHttpClient))
            {
                ((AndroidHttpClient) client).close();
            }
        }
        return bitmap;
    }

    /**
     * Mirrors downloadWithHttpClient on HttpURLConnection. Streams are set to null once closed, so
     * the finally block does not close them twice; that block also removes the leftover temp file.
     */
    private static Bitmap downloadWithUrlConnection(Context context, String url)
    {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        File cacheFile = null;
        FileOutputStream os = null;

        try
        {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            // A non-200 status returns at once, before any stream or file has been opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            is = connection.getInputStream();
            // getContentLength returns -1 when the length is unknown. It only feeds the progress
            // ratio, the same way as in the HttpClient path.
            long cacheSize = connection.getContentLength();

            if (DiskCacheUtil.isDiskCacheAvailable())
            {
                cacheFile = DiskCacheUtil.createTempFile(context);
                if (cacheFile != null)
                {
                    os = new FileOutputStream(cacheFile);

                    BufferedInputStream in = new BufferedInputStream(is, 8192);
                    BufferedOutputStream bos = new BufferedOutputStream(os, 8192);

                    byte[] buffer = new byte[8192];
                    int cacheWritten = 0, read = -1;
                    // 边读网络流边写缓存文件，计算下载进度
                    while ((read = in.read(buffer)) > 0)
                    {
                        bos.write(buffer, 0, read);

                        cacheWritten += read;

                        ImageProgressTracker.getInstance().setProgress(url,
                                (cacheWritten * 1.0f) / cacheSize);
                    }
                    bos.flush();
                    os.close();
                    os = null;

                    is.close();
                    is = null;

                    bitmap = BitmapFileDecoder.decode(cacheFile.getAbsolutePath());
                    if (bitmap != null)
                    {
                        cacheFile.renameTo(DiskCacheUtil.getCacheFile(context, url));
                    }
                }
            }
            else
            {
                bitmap = BitmapFactory.decodeStream(new SkipFixInputStream(is));
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                // The delete succeeds only while the temp file still exists: after a failed
                // decode, failed rename or exception.
                if (cacheFile != null)
                {
                    cacheFile.delete();
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                bitmap = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                bitmap = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                bitmap = null;
            }
        }

        return bitmap;
    }

    // 底层流skip返回0时逐字节读取，保证skip能继续前进
    static class SkipFixInputStream extends FilterInputStream
    {
        public SkipFixInputStream(InputStream in)
        {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException
        {
            // m counts the bytes skipped so far, and each pass asks the wrapped stream for the
            // remainder. For n = 10 with underlying skips of 4 and then 0, one byte is read to
            // count as the fifth, and the loop goes on until 10 or end of stream.
            long m = 0L;
            while (m < n)
            {
                long _m = in.skip(n - m);
                if (_m == 0L)
                {
                    // read() is passed through to the wrapped stream. A returned byte proves the
                    // stream has not ended and uses up one position. A result of -1 stops the
                    // loop, so the return can be less than n; when n is 0 or less, it is 0.
                    if (read() >= 0)
                    {
                        _m = 1L;
                    }
                    else
                    {
                        break;
                    }
                }
                m += _m;
            }
            return m;
        }
    }
}
