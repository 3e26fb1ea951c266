// Stand-in for TuSDK's multi-edit component: no editor UI; showComponent() saves an upright JPEG copy of the input
// picture as the "edited" result and hands it to the delegate on the main thread.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumSet;

public class TuEditMultipleComponent extends TuSdkComponent {
    private final TuSdkComponentDelegate delegate;
    private final Option option = new Option();
    private ImageSqlInfo imageSqlInfo;
    private Bitmap image;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setImageSqlInfo(ImageSqlInfo info) {
        imageSqlInfo = info;
    }

    /** The copy is written beside the input picture. */
    public void setTempFilePath(File file) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** There is no editor screen to dismiss. */
    public void setAutoDismissWhenCompleted(boolean autoDismiss) {
    }

    public Option componentOption() {
        return option;
    }

    public void showComponent() {
        final TuSdkResult result = new TuSdkResult();
        Error error = null;
        try {
            Bitmap src = image != null ? image : BitmapFactory.decodeFile(imageSqlInfo.path);
            if (imageSqlInfo.orientation != 0) {
                Matrix m = new Matrix();
                m.postRotate(imageSqlInfo.orientation);
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            }
            File out = new File(new File(imageSqlInfo.path).getParentFile(), "IMG_EDIT_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            src.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();
            result.imageSqlInfo = new ImageSqlInfo();
            result.imageSqlInfo.path = out.getAbsolutePath();
        } catch (Exception e) {
            error = new Error(e);
        }
        final Error finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onComponentFinished(finalError == null ? result : null, finalError, null);
            }
        });
    }

    public static class Option {
        private final EditMultipleOption editMultipleOption = new EditMultipleOption();

        public EditMultipleOption editMultipleOption() {
            return editMultipleOption;
        }
    }

    public static class EditMultipleOption {
        private final EnumSet<TuEditActionType> disabled = EnumSet.noneOf(TuEditActionType.class);

        public void disableModule(TuEditActionType type) {
            disabled.add(type);
        }
    }
}
