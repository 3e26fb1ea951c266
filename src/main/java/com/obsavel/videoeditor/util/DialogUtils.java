/*
 * Builds and shows the app's modal dialogs: confirmation tips, single choice, export mode, album
 * item details, a trim-time input form and privacy consent. Each call inflates its own layout into
 * a new dialog, wires its buttons to dismiss and then forward to caller-supplied listeners, and
 * returns the dialog so the caller can close or inspect it later. showMessageDialog and
 * showTipsDialog pass their arguments to showConfirmDialog, which passes them to
 * showConfigurableTipsDialog. Several builders show the dialog only when the context Activity is
 * neither finishing nor destroyed, and showGoogleConnFailDialog and showGdprDeleteDialog return
 * without showing at all. The class keeps no state of its own; only the privacy dialogs write app
 * preferences.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * All members are static and each call creates a fresh Dialog, so two dialogs from this class
 * never share views or listeners.
 */
public class DialogUtils
{

    /**
     * 显示消息提示对话框
     *
     * @param context
     * @param content 提示内容
     * @param hideCancel 是否隐藏取消按钮，true隐藏
     * @return 对话框
     */
    public static Dialog showMessageDialog(Context context, String content,
            boolean hideCancel)
    {
        // The title is empty and hasTitle is false below, so the title view is hidden and only the
        // content and buttons remain.
        String title = "";
        // Both listeners are null, so OK and Cancel only dismiss; passing hideCancel true leaves
        // OK as the single button.
        return showConfirmDialog(context, title, content, false, hideCancel,
                null, null);
    }

    /**
     * 显示提示对话框
     *
     * @param context
     * @param title 标题
     * @param content 提示内容
     * @param hasTitle 是否显示标题，true显示
     * @return 对话框
     */
    public static Dialog showTipsDialog(Context context, String title,
            String content, boolean hasTitle,
            final View.OnClickListener okListener)
    {
        // The Cancel button stays visible here, and because its listener is null it only closes
        // the dialog.
        return showConfirmDialog(context, title, content, hasTitle, false,
                okListener, null);
    }

    public static Dialog showConfirmDialog(final Context context,final String title,
            final String content, boolean hasTitle,boolean hideCancel,
            View.OnClickListener okListener, View.OnClickListener cancelListener)
    {
        // dismissWhenOK is fixed to true and no back-key listener is passed, so OK always closes
        // the dialog before okListener runs and Back only dismisses.
        Dialog dialog = showConfigurableTipsDialog(context, title, content,
                hasTitle, hideCancel, okListener, cancelListener, null, true);

        return dialog;
    }

    public static Dialog showVerticalButtonDialog(final Context context,
            final String title, final String content, boolean hasTitle,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener)
    {

        // Uses its own layout, dialog_vertical_button_tips, which must provide the dialog_title,
        // dialog_content_tip, bt_dialog_ok and bt_dialog_cancel ids looked up below, or the casts
        // and calls fail with a NullPointerException.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_vertical_button_tips, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        // The title text is set even when the view is hidden; hasTitle alone decides whether it
        // takes space in the layout.
        if(hasTitle)
            dialog_title.setVisibility(View.VISIBLE);
        else
            dialog_title.setVisibility(View.GONE);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before okListener runs, so the listener works with a
                // closed dialog and can open another one without this one still on screen.
                dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });
        // 点取消后取消对话框
        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same order as OK: dismiss first, then the optional cancel callback.
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });
        // 显示
        dialog.show();
        // Unlike showConfigurableTipsDialog, the dialog has already been shown without checking
        // whether the Activity is finishing, so callers must only use this while their Activity is
        // alive.
        return dialog;
    }

    /**
     * 通用提示框
     * @param context
     * @param title
     * @param content
     * @param hasTitle
     * @param hideCancel
     * @param okListener
     * @param cancelListener
     * @param dialogBtnKeyListener
     * @param dismissWhenOK
     * @return
     */
    public static Dialog showConfigurableTipsDialog(final Context context,final String title,
            final String content, boolean hasTitle,boolean hideCancel,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener,
            final DialogInterface.OnKeyListener dialogBtnKeyListener,
            final boolean dismissWhenOK)
    {
        // Inflates dialog_tips, the layout shared with showTipsDialogWithButtonTexts and
        // showSimpleTipsDialog; all three depend on the same view ids in it.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_tips, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        if(hasTitle)
            dialog_title.setVisibility(View.VISIBLE);
        else
            dialog_title.setVisibility(View.GONE);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        // 点确定后按需取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With dismissWhenOK false the dialog stays open after OK, so the listener can
                // check input and close the dialog itself through the returned Dialog.
                if(dismissWhenOK)
                    dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });

        // 点取消后取消对话框


        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        // hideCancel only hides the button; its click listener is still attached but cannot be
        // reached while the button is gone.
        if (hideCancel)
        {
            dialogBtnCancel.setVisibility(View.GONE);
        }
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });
        // 手机返回键返回
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {

                // The action of the event is not checked, so both the down and the up event of a
                // single Back press match, and each runs the dismiss and the extra listener;
                // presses held long enough to repeat fall through to false.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0)
                {
                    // This dialog is the callback's DialogInterface parameter, which shadows the
                    // outer Dialog variable; both refer to the same window.
                    dialog.dismiss();
                    if(dialogBtnKeyListener!=null){
                        dialogBtnKeyListener.onKey(dialog, keyCode, event);
                    }

                    // Returning true consumes the Back key, so the dialog's own back handling does
                    // not also run on top of the dismiss above.
                    return true;
                }
                return false;
            }
        });

        // The context is cast to Activity, so a Context that is not an Activity fails with
        // ClassCastException. When the Activity is finishing or destroyed the dialog is built but
        // never shown and is still returned, so callers must not assume it is visible.
        if (context != null)
        {
            if (!((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed((Activity) context))
            {
                if (dialog != null)
                    dialog.show();
            }
        }
        return dialog;
    }


    /**
     * 提取公共方法
     * showTipsDialogWithButtonTexts
     * @param context
     * @param title
     * @param content
     * @param positiveButtonText
     * @param nagativeButtonText
     * @param hasTitle
     * @param hideCancel
     * @param okListener
     * @param cancelListener
     * @param dialogBtnKeyListener
     * @param dismissWhenOK
     * @return
     */
    public static Dialog showTipsDialogWithButtonTexts(final Context context,final String title,
            final String content, final String positiveButtonText, final String nagativeButtonText,
                                               boolean hasTitle, boolean hideCancel,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener,
            final DialogInterface.OnKeyListener dialogBtnKeyListener,
            final boolean dismissWhenOK)
    {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_tips, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        // Unlike showConfigurableTipsDialog, the title color is forced to main_color from
        // resources, overriding the layout's color.
        dialog_title.setTextColor(context.getResources().getColor(R.color.main_color));
        if(hasTitle)
            dialog_title.setVisibility(View.VISIBLE);
        else
            dialog_title.setVisibility(View.GONE);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // A null or empty positiveButtonText keeps the label defined in the layout; any other text
        // replaces it.
        if(positiveButtonText != null && !positiveButtonText.equals("")){
            dialogBtnOk.setText(positiveButtonText);
        }
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // dismissWhenOK only decides whether the dialog closes before okListener runs; the
                // dismiss after the listener closes it in every case.
                if(dismissWhenOK)
                    dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        // 点取消后取消对话框


        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        // Same rule as the OK label: null or "" keeps the layout's text for Cancel.
        if(nagativeButtonText != null && !nagativeButtonText.equals("")){
            dialogBtnCancel.setText(nagativeButtonText);
        }
        // The Cancel text color is set to empty_text_color whether or not a custom label was
        // given.
        dialogBtnCancel.setTextColor(context.getResources().getColor(R.color.empty_text_color));
        if (hideCancel)
        {
            dialogBtnCancel.setVisibility(View.GONE);
        }
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });
        // 手机返回键返回
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {

                // Same Back handling as showConfigurableTipsDialog: a press with repeat count 0
                // dismisses, calls the optional key listener and is consumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0)
                {
                    dialog.dismiss();
                    if(dialogBtnKeyListener!=null){
                        dialogBtnKeyListener.onKey(dialog, keyCode, event);
                    }

                    return true;
                }
                return false;
            }
        });

        if (context != null)
        {
            // Same visibility guard as the other tip dialogs: an Activity context is required, and
            // nothing is shown once it is finishing or destroyed.
            if (!((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed((Activity) context))
            {
                if (dialog != null)
                    dialog.show();
            }
        }
        return dialog;
    }

    /**
     * 提取公共方法
     * showGrayTipsDialog
     * @param context
     * @param title
     * @param content
     * @param grayHint
     * @param hasTitle
     * @param hideCancel
     * @param okListener
     * @param cancelListener
     * @param dialogBtnKeyListener
     * @param dismissWhenOK
     * @return
     */
    public static Dialog showGrayTipsDialog(final Context context,final String title,
              final String content,final String grayHint, boolean hasTitle, boolean hideCancel,
              final View.OnClickListener okListener,
              final View.OnClickListener cancelListener,
              final DialogInterface.OnKeyListener dialogBtnKeyListener,
              final boolean dismissWhenOK)
    {
        // dialog_tips_gray adds a second content view, dialog_content_tip_gray, under the main
        // tip, and it receives grayHint.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_tips_gray, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        if(hasTitle)
            dialog_title.setVisibility(View.VISIBLE);
        else
            dialog_title.setVisibility(View.GONE);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        TextView dialogGrayContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip_gray);
        dialogGrayContent.setText(grayHint);

        // 点确定后按需取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // As in showConfigurableTipsDialog, dismissWhenOK false leaves closing to
                // okListener or to the caller.
                if(dismissWhenOK)
                    dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });

        // 点取消后取消对话框


        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        if (hideCancel)
        {
            dialogBtnCancel.setVisibility(View.GONE);
        }
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });
        // 手机返回键不关闭对话框，只回调
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {

                // Back does not dismiss here; it only forwards to dialogBtnKeyListener and is
                // consumed, so without that listener Back does nothing and the user must use a
                // button.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0)
                {
                    // A listener that wants Back to close the dialog must call dismiss on the
                    // DialogInterface it receives.
                    if(dialogBtnKeyListener!=null){
                        dialogBtnKeyListener.onKey(dialog, keyCode, event);
                    }

                    return true;
                }
                return false;
            }
        });

        if (context != null)
        {
            // Shown only while the Activity is alive; otherwise the unshown dialog is still
            // returned.
            if (!((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(
                    (Activity) context))
            {
                if (dialog != null)
                    dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Supports one to four options in four fixed radio buttons; items must hold at least one
     * entry, and entries past the fourth are ignored.
     */
    public static Dialog showSingleChoiceDialog(final Context context,
            final String title, final String checkedItemDefault, final String[] items,
            final int checkedItem,
            final RadioGroup.OnCheckedChangeListener checkListener,
            final View.OnClickListener okListener)
    {

        View rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_single_option, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);

        TextView dialogTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        RadioButton rb1 = (RadioButton) rootView.findViewById(R.id.rb_0);
        RadioButton rb2 = (RadioButton) rootView.findViewById(R.id.rb_1);
        RadioButton rb3 = (RadioButton) rootView.findViewById(R.id.rb_2);
        RadioButton rb4 = (RadioButton) rootView.findViewById(R.id.rb_3);

        // The font is loaded from assets on every call; if font/Roboto-Regular.ttf is missing,
        // createFromAsset throws a RuntimeException before any dialog appears.
        final Typeface robotoFont = Typeface.createFromAsset(
                context.getAssets(), "font/Roboto-Regular.ttf");

        rb1.setTypeface(robotoFont);
        rb2.setTypeface(robotoFont);
        rb3.setTypeface(robotoFont);
        rb4.setTypeface(robotoFont);

        // items[0] is read unconditionally, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        rb1.setText(items[0]);
        // Example: two items set the first two labels and hide the third button; the fourth button
        // is only made visible in the four-item branch and otherwise keeps the layout's
        // visibility. An array longer than four matches no branch, so only the first label is set.
        if (items.length == 1)
        {
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
        }
        else if (items.length == 2)
        {
            rb2.setText(items[1]);
            rb3.setVisibility(View.GONE);
        }
        else if (items.length == 3)
        {
            rb3.setVisibility(View.VISIBLE);
            rb2.setText(items[1]);
            rb3.setText(items[2]);
        }
        else if (items.length == 4)
        {
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.VISIBLE);
            rb2.setText(items[1]);
            rb3.setText(items[2]);
            rb4.setText(items[3]);
        }

        dialogTitle.setText(title);
        // Only an exact "" hides the title; a null title leaves the view visible with no text.
        if ("".equals(title))
        {
            dialogTitle.setVisibility(View.GONE);
        }
        // The views were found through rootView before it was attached; from here on lookups go
        // through the dialog, which now holds the same hierarchy.
        dialog.setContentView(rootView);

        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);

        // A negative checkedItem unchecks the first button and matches no case below, so the
        // dialog opens with nothing selected.
        if(checkedItem<0){
            rb1.setChecked(false);
        }

        // Indices 0 to 3 select the button of that position; any other value leaves the current
        // selection untouched.
        switch (checkedItem)
        {
            case 0:
                group.check(R.id.rb_0);
                break;
            case 1:
                group.check(R.id.rb_1);
                break;
            case 2:
                group.check(R.id.rb_2);
                break;
            case 3:
                group.check(R.id.rb_3);
                break;

            default:
                break;
        }

        // The change listener is attached only after the initial selection, so the programmatic
        // check above never reaches checkListener.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkListener != null)
                {
                    checkListener.onCheckedChanged(group, checkedId);
                }
            }
        });

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setVisibility(View.VISIBLE);
        // checkedItemDefault, when not null, replaces the OK button's label; it does not pick a
        // default option.
        if (checkedItemDefault != null)
            dialogBtnOk.setText(checkedItemDefault);

        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 得到选中的RadioButton
                RadioButton radioButton = (RadioButton) dialog
                        .findViewById(group.getCheckedRadioButtonId());
                // getCheckedRadioButtonId returns -1 when nothing is selected, the lookup then
                // returns null, and OK does nothing, keeping the dialog open until the user picks
                // an option.
                if (null == radioButton)
                {
                    return;
                }
                dialog.dismiss();
                if (null != okListener)
                {
                    // The tag is the checked button's view id (R.id.rb_0 to rb_3), not the item
                    // index, and it is set only when okListener exists.
                    v.setTag(radioButton.getId());
                    okListener.onClick(v);
                }

            }
        });

        // 点取消后取消对话框
        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // Cancel gets a listener but is then hidden, so the dialog closes only through OK or the
        // dialog's default cancel behavior.
        dialogBtnCancel.setVisibility(View.GONE);

        // Shown at once, without checking whether the Activity is finishing.
        dialog.show();
        return dialog;
    }

    /**
     * 显示导出提示框
     *
     * @param context
     * @param title
     * @param content
     * @param modes 导出模式配置
     * @param listener
     * @return
     */
    public static Dialog showExportModeDialog(Context context, String title, String content, String[] modes,
                                              View.OnClickListener listener) {
        // The layout holds four mode buttons with separator views; which of them remain visible is
        // decided from modes further down.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_export_video_mode_chooser_tips, null);
        Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        // A null or empty title or content keeps the text defined in the layout.
        if (title != null && title.length() > 0) {
            TextView tv_title = (TextView) contentView.findViewById(R.id.dialog_title);
            tv_title.setText(title);
        }
        TextView tv_content = (TextView) contentView.findViewById(R.id.dialog_content_tip);

        if (content != null && content.length() > 0) {
            tv_content.setText(content);
        }
        dialog.setContentView(contentView);

        Button btn_fast = (Button) dialog.findViewById(R.id.bt_dialog_mode_fast);
        // None of the four mode buttons dismisses the dialog; all forward to the same listener,
        // which can tell them apart by the clicked view's id and close the dialog through the
        // returned reference.
        btn_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        Button btn_1080p_ads = (Button) dialog.findViewById(R.id.bt_dialog_mode_1080p_ads);
        btn_1080p_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        Button btn_hd = (Button) dialog.findViewById(R.id.bt_dialog_mode_hd);
        btn_hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        Button btn_1080p_pro = (Button) dialog.findViewById(R.id.bt_dialog_mode_1080p_pro);
        btn_1080p_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // 根据配置设置显示模式
        // 一级配置为1080_ads和1080_pro
        if (!modes[0].equalsIgnoreCase("1080_ads") && !modes[0].equalsIgnoreCase("1080_pro")) {
            btn_1080p_ads.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
            TextView tv_line_fast = (TextView) contentView.findViewById(R.id.tv_dialog_line_fast);
            tv_line_fast.setVisibility(View.GONE);
        }
        // Case-insensitive, so "1080_PRO" also matches; this branch hides the ads button, fast
        // line and content, and sets the pro button and its line visible.
        if (modes[0].equalsIgnoreCase("1080_pro")) {
            btn_1080p_ads.setVisibility(View.GONE);
            TextView tv_line_fast = (TextView) contentView.findViewById(R.id.tv_dialog_line_fast);
            tv_line_fast.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
            btn_1080p_pro.setVisibility(View.VISIBLE);
            TextView tv_line_1080p_pro = (TextView) contentView.findViewById(R.id.tv_dialog_line_1080p_pro);
            tv_line_1080p_pro.setVisibility(View.VISIBLE);
        }
        // 三级配置不是hd时隐藏hd按钮
        if (!modes[2].equalsIgnoreCase("hd")) {
            btn_hd.setVisibility(View.GONE);
            TextView tv_line_hd = (TextView) contentView.findViewById(R.id.tv_dialog_line_hd);
            tv_line_hd.setVisibility(View.GONE);
        }
        // 最终始终隐藏1080p相关按钮
        btn_1080p_ads.setVisibility(View.GONE);
        btn_1080p_pro.setVisibility(View.GONE);
        TextView tv_line_1080p_pro = (TextView) contentView.findViewById(R.id.tv_dialog_line_1080p_pro);
        tv_line_1080p_pro.setVisibility(View.GONE);
        // Shown without checking the Activity's state.
        dialog.show();
        return dialog;
    }

    public static Dialog showAlbumItemDetailDialog(final Context context,final ImageDetail imageDetail,final View.OnClickListener onAction)
    {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.album_pop_detail, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(rootView);

        TextView pathView = (TextView) rootView.findViewById(R.id.pathView);
        TextView sizeView = (TextView) rootView.findViewById(R.id.sizeView);
        TextView resolutionView = (TextView) rootView
                .findViewById(R.id.resolutionView);
        TextView dateView = (TextView) rootView.findViewById(R.id.dateView);

        // The values are prefixed with a space to separate them from the labels in the layout.
        pathView.setText(" " + imageDetail.path);
        // 数据库中有记录时使用其中的size
        ImageDetail imageDetail2 = AlbumDbManager.getInstance().getCloudImageByPath(imageDetail.path);
        // When the album database has a record for this path, its size overwrites the size field
        // of the passed ImageDetail itself, so the caller's object keeps the new value after the
        // dialog closes.
        if (imageDetail2!=null){
            imageDetail.size = imageDetail2.size;
        }
        // 1024L makes the product long arithmetic, giving 1073741824 as the second argument to
        // FileUtil.formatSize.
        sizeView.setText(FileUtil.formatSize(imageDetail.size, 1024L * 1024 * 1024));

        int width = 0;
        int height = 0;
        // mediaType 0 reads dimensions through ImageSizeUtil; every other type decodes only the
        // image bounds from the file.
        if (imageDetail.mediaType == 0) {
            int[] wh = ImageSizeUtil.getImageSize(imageDetail.path);
            // getImageSize must return at least three entries. Example: a third entry of 0 or 180
            // keeps width and height in order, while 90 or 270 leaves a remainder, so the first
            // two entries are swapped.
            if (wh[2] % 180 == 0) {
                width = wh[0];
                height = wh[1];
            } else {
                height = wh[0];
                width = wh[1];
            }
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
            // pixels; the flag is cleared again because the options object is not reused.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageDetail.path, options);
            options.inJustDecodeBounds = false;
            // If the file cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1,
            // and the dialog shows "-1*-1".
            width = options.outWidth;
            height=options.outHeight;
        }
        resolutionView.setText(" " + width + "*" + height);
        dateView.setText(" " + FileDateUtils.formatWithPattern(imageDetail.addTime, "MM/dd/yyyy HH:mm"));

        Button btn_rename = (Button) dialog.findViewById(R.id.bt_dialog_rename);
        // Rename and OK share the same onAction callback; the caller tells them apart by the
        // clicked view and must not treat every call as a rename.
        btn_rename.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (null != onAction)
                {
                    onAction.onClick(v);
                }
            }
        });

        Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (null != onAction)
                {
                    onAction.onClick(v);
                }
            }
        });

        // 手机返回键返回
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {

                // Back closes this dialog without any callback, unlike the two buttons.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0)
                {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (context != null)
        {
            // Shown only while the Activity is alive; otherwise the unshown dialog is still
            // returned.
            if (!((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed((Activity) context))
            {
                if (dialog != null)
                    dialog.show();
            }
        }
        return dialog;
    }

    public static Dialog showDurationInputDialog(final Context context,
            final View.OnClickListener onOK,
            final View.OnClickListener onCancel, int maxEnd, int currentPosition,
            int startTimeModify, int endTimeModify){
        // The parameters are reordered for the full overload: currentPosition comes first, minEnd
        // is 0, maxEnd follows, and read-only mode is off with no end offset.
        return showDurationInputDialog(context, onOK, onCancel, currentPosition,
                0, maxEnd, startTimeModify, endTimeModify, false, 0);
    }

        public static Dialog showDurationInputDialog(final Context context,
            final View.OnClickListener onOK,
            final View.OnClickListener onCancel, int currentPosition,int minEnd,
            int maxEnd, int startTimeModify, int endTimeModify,
            final boolean isReadyOnly,final int endModifyOffset)
    {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_duration_input, null);
        // A plain Dialog rather than MarginDialog; its window is pinned to the bottom, stretched
        // to full width and uses the sticker popup animation.
        final Dialog dialog = new Dialog(context, R.style.fade_dialog_style);
        dialog.setContentView(rootView);

        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        w.setWindowAnimations(R.style.sticker_popup_animation);

        final EditText et_duration_input_begin_min = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_min);
        final EditText et_duration_input_begin_sec = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_sec);
        final EditText et_duration_input_begin_ms = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_ms);
        final EditText et_duration_input_end_min = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_min);
        final EditText et_duration_input_end_sec = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_sec);
        final EditText et_duration_input_end_ms = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_ms);

        TextView tv_adjust_hint = (TextView) dialog
                .findViewById(R.id.tv_adjust_hint);

        // 显示可以调节的滑动条的图标
        Html.ImageGetter imgGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // The img src is parsed as an int resource id; a non-numeric src throws
                // NumberFormatException and getResources().getDrawable throws when no such
                // resource exists.
                int source_int = Integer.parseInt(source);
                Drawable drawable = null;
                drawable = context.getResources().getDrawable(source_int);
                // Html needs drawables with bounds set; using the intrinsic size draws the icon at
                // its natural size inside the text.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        // The img tag is passed as the format argument of the string resource, so the icon appears
        // where that resource places its placeholder once fromHtml calls imgGetter.
        Spanned span1 = Html.fromHtml(
                context.getString(R.string.dialog_duration_adjust_tips,
                        "<img src='2131231013'/>"),
                imgGetter, null);
        tv_adjust_hint.setText(span1);

        final Button bt_adjust_start_time = (Button) dialog
                .findViewById(R.id.bt_adjust_start_time);
        final Button bt_adjust_end_time = (Button) dialog
                .findViewById(R.id.bt_adjust_end_time);

        // 默认起始时间
        String[] start_min_sec_time_dialog = SystemUtility.getTimeMinSecMsFormt(
                currentPosition, "%02d:%02d:%01d").split(":");

        // 修改的起始时间和结束时间
        String[] dialog_min_sec_time_begin_modify = SystemUtility
                .getTimeMinSecMsFormt(startTimeModify, "%02d:%02d:%01d")
                .split(":");
        String[] dialog_min_sec_time_end_modify = SystemUtility
                .getTimeMinSecMsFormt(endTimeModify, "%02d:%02d:%01d").split(":");

        // The fields start from startTimeModify and endTimeModify, not from currentPosition; the
        // OK handler compares against these same strings to find which side was edited.
        et_duration_input_begin_min.setText(dialog_min_sec_time_begin_modify[0]);
        et_duration_input_begin_sec.setText(dialog_min_sec_time_begin_modify[1]);
        et_duration_input_begin_ms.setText(dialog_min_sec_time_begin_modify[2]);
        et_duration_input_end_min.setText(dialog_min_sec_time_end_modify[0]);
        et_duration_input_end_sec.setText(dialog_min_sec_time_end_modify[1]);
        et_duration_input_end_ms.setText(dialog_min_sec_time_end_modify[2]);

        // Focus and caret go to the end of the start minutes field so typing continues after the
        // existing digits.
        et_duration_input_begin_min.requestFocus();
        et_duration_input_begin_min.setSelection(et_duration_input_begin_min
                .getText().length());

        // 如果结束不能修改，则禁用，更新始末时间
        if (isReadyOnly)
        {
            // Only the end minutes and seconds are disabled; the end tenths field stays editable.
            et_duration_input_end_min.setEnabled(false);
            et_duration_input_end_sec.setEnabled(false);

            View.OnKeyListener onKey = new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // curBeginMillisecond actually holds the start minutes times 60, that is,
                    // seconds; it is added to the start seconds before the conversion to
                    // milliseconds.
                    int curBeginMillisecond = 0;
                    int curBeginSecond = 0;
                    // A non-numeric field throws, the stack trace is printed and the value stays
                    // 0, so the end is still recalculated from whatever parsed.
                    try
                    {
                        if(!TextUtils.isEmpty(et_duration_input_begin_min.getText())){
                            curBeginMillisecond = Integer.valueOf(et_duration_input_begin_min
                                    .getText().toString())*60;
                        }
                        if(!TextUtils.isEmpty(et_duration_input_begin_sec.getText())){
                            curBeginSecond = Integer.valueOf(et_duration_input_begin_sec
                                    .getText().toString());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Example: start "02" and "10" give 120 + 10 = 130 seconds, 130000 ms, plus
                    // endModifyOffset; the formatted result must have at least two ':'-separated
                    // parts for the indices below.
                    String[] min_sec_time_end_modify = SystemUtility
                            .getTimeMinSecFormt((curBeginMillisecond+curBeginSecond)*1000+endModifyOffset).split(":");
                    et_duration_input_end_min
                            .setText(min_sec_time_end_modify[0]);
                    et_duration_input_end_sec
                            .setText(min_sec_time_end_modify[1]);
                    // Returning false lets the EditText handle the key normally. The listener runs
                    // before the view processes the key, so it reads the text as it was before
                    // that key press.
                    return false;
                }
            };
            et_duration_input_begin_min.setOnKeyListener(onKey);
            et_duration_input_begin_sec.setOnKeyListener(onKey);
        }

        // Both adjust buttons fill their fields from currentPosition, so the user can snap either
        // end of the range to the current playback position.
        bt_adjust_start_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records an analytics event through MobclickAgent before changing the fields.
                MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
                // 重置起始时间，复位即可，不用管结束时间
                et_duration_input_begin_min
                        .setText(start_min_sec_time_dialog[0]);
                et_duration_input_begin_sec
                        .setText(start_min_sec_time_dialog[1]);
                et_duration_input_begin_ms
                        .setText(start_min_sec_time_dialog[2]);
            }
        });

        bt_adjust_end_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
                // 重置结束时间，复位即可，不用管开始时间
                et_duration_input_end_min.setText(start_min_sec_time_dialog[0]);
                et_duration_input_end_sec.setText(start_min_sec_time_dialog[1]);
                et_duration_input_end_ms.setText(start_min_sec_time_dialog[2]);
            }
        });

        // 点确定后校验输入并取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are checked in order, and only the first empty one is refilled with a
                // zero value and focused before returning, so one press fixes at most one field.
                if(TextUtils.isEmpty(et_duration_input_begin_min.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_begin_min.requestFocus();
                    et_duration_input_begin_min.setText("00");
                    et_duration_input_begin_min.setSelection(
                                et_duration_input_begin_min
                                        .getText().length());
                        return;
                }
                if (TextUtils.isEmpty(et_duration_input_begin_sec.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_begin_sec.setText("00");
                    et_duration_input_begin_sec.setSelection(et_duration_input_begin_sec
                            .getText().length());
                    et_duration_input_begin_sec.requestFocus();
                        return;
                }
                if (TextUtils.isEmpty(et_duration_input_begin_ms.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_begin_ms.setText("0");
                    et_duration_input_begin_ms.setSelection(et_duration_input_begin_ms
                            .getText().length());
                    et_duration_input_begin_ms.requestFocus();
                        return;
                }
                if (TextUtils.isEmpty(et_duration_input_end_min.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_end_min.setText("00");
                    et_duration_input_end_min.setSelection(et_duration_input_end_min
                            .getText().length());
                        et_duration_input_end_min.requestFocus();
                        return;
                }
                if (TextUtils.isEmpty(et_duration_input_end_sec.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_end_sec.setText("00");
                    et_duration_input_end_sec.setSelection(et_duration_input_end_sec
                            .getText().length());
                        et_duration_input_end_sec.requestFocus();
                        return;
                }
                if (TextUtils.isEmpty(et_duration_input_end_ms.getText()))
                {
                    ToastUtil.showToastRes(R.string.input_cannot_empty);
                    et_duration_input_end_ms.setText("0");
                    et_duration_input_end_ms.setSelection(et_duration_input_end_ms
                            .getText().length());
                        et_duration_input_end_ms.requestFocus();
                        return;
                }

                int outStartTime = 0;
                int outEndTime = 0;

                try
                {
                    // When all six fields still match their original strings, nothing was edited:
                    // the dialog closes and onCancel runs instead of onOK.
                    if (et_duration_input_begin_min
                            .getText().toString()
                            .equals(dialog_min_sec_time_begin_modify[0])
                            && et_duration_input_begin_sec
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_begin_modify[1])
                            && et_duration_input_begin_ms
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_begin_modify[2])
                            && et_duration_input_end_min
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_end_modify[0])
                            && et_duration_input_end_sec
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_end_modify[1])
                            && et_duration_input_end_ms
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_end_modify[2]))
                    {
                        dialog.dismiss();
                        if (onCancel != null)
                        {
                            onCancel.onClick(v);
                        }
                        return;
                    }
                    else if (et_duration_input_begin_min
                            .getText().toString()
                            .equals(dialog_min_sec_time_begin_modify[0])
                            && et_duration_input_begin_sec
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_begin_modify[1])
                            && et_duration_input_begin_ms
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_begin_modify[2]))
                    {
                        // An unchanged start returns startTimeModify exactly, keeping any
                        // precision below a tenth of a second that the field text could not show.
                        outStartTime = startTimeModify;

                        // Example: end fields "01", "05" and "3" give 1*60*1000 + 5*1000 + 3*100 =
                        // 65300 ms.
                        outEndTime = Integer.valueOf(et_duration_input_end_min
                                .getText().toString())
                                * 60
                                * 1000
                                + Integer.valueOf(et_duration_input_end_sec
                                        .getText().toString())
                                * 1000
                                + Integer.valueOf(et_duration_input_end_ms
                                        .getText().toString())
                                * 100;
                    }
                    else if (et_duration_input_end_min
                            .getText().toString()
                            .equals(dialog_min_sec_time_end_modify[0])
                            && et_duration_input_end_sec
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_end_modify[1])
                            && et_duration_input_end_ms
                                    .getText().toString()
                                    .equals(dialog_min_sec_time_end_modify[2]))
                    {
                        // Mirror case: only the start was edited, so the end keeps endTimeModify
                        // exactly and only the start is parsed.
                        outStartTime = Integer
                                .valueOf(et_duration_input_begin_min
                                        .getText().toString())
                                * 60
                                * 1000
                                + Integer.valueOf(et_duration_input_begin_sec
                                        .getText().toString())
                                * 1000
                                + Integer.valueOf(et_duration_input_begin_ms
                                        .getText().toString())
                                * 100;

                        outEndTime = endTimeModify;
                    }
                    else
                    {
                        // 获得输入的开始时间和结束时间
                        outStartTime = Integer
                                .valueOf(et_duration_input_begin_min
                                        .getText().toString())
                                * 60
                                * 1000
                                + Integer.valueOf(et_duration_input_begin_sec
                                        .getText().toString())
                                * 1000
                                + Integer.valueOf(et_duration_input_begin_ms
                                        .getText().toString())
                                * 100;

                        // Both sides edited: each is rebuilt from its fields with the same
                        // minutes, seconds and tenths formula.
                        outEndTime = Integer.valueOf(et_duration_input_end_min
                                .getText().toString())
                                * 60
                                * 1000
                                + Integer.valueOf(et_duration_input_end_sec
                                        .getText().toString())
                                * 1000
                                + Integer.valueOf(et_duration_input_end_ms
                                        .getText().toString())
                                * 100;
                    }
                }
                catch (Exception e)
                {
                    // Integer.valueOf throws NumberFormatException for text that is not an
                    // integer; the user sees the invalid-input toast and the dialog stays open.
                    e.printStackTrace();
                    ToastUtil.showToastRes(R.string.input_invalid);
                    return;
                }

                // Checks run in a fixed order: start below minEnd, then end above maxEnd, then
                // start not before end; each one shows its own toast, moves focus and keeps the
                // dialog open.
                if (outStartTime < minEnd)
                {
                    ToastUtil.showToastRes(R.string.duration_input_starttimeout_errinfo);

                    et_duration_input_begin_min.requestFocus();
                    et_duration_input_begin_min.setSelection(et_duration_input_begin_min
                            .getText().length());
                    return;
                }
                else if (outEndTime > maxEnd)
                {
                    // maxEnd is inclusive: an end exactly equal to maxEnd passes.
                    ToastUtil.showToastRes(R.string.duration_input_endtimeout_errinfo);

                    et_duration_input_end_min.requestFocus();
                    et_duration_input_end_min.setSelection(et_duration_input_end_min
                            .getText().length());
                    return;
                }
                else if (outStartTime >= outEndTime)
                {
                    // Equal start and end are rejected, so an accepted range is always at least 1
                    // ms long.
                    ToastUtil.showToastRes(R.string.duration_input_startgtend_errinfo);

                    et_duration_input_begin_min.requestFocus();
                    et_duration_input_begin_min.setSelection(et_duration_input_begin_min
                            .getText().length());
                    return;
                }

                dialog.dismiss();
                if (onOK != null)
                {
                    // The result travels as an int[] of start and end in milliseconds on the
                    // clicked view's tag, set only when onOK exists.
                    v.setTag(new int[] { outStartTime, outEndTime });
                    onOK.onClick(v);
                }
                // The analytics event uses the application instance rather than the dialog's
                // context and fires after onOK has returned.
                MobclickAgent.onEvent(VideoEditorApplication.instance, "CLICK_TRIM_DURATION_INPUT_OK");
            }
        });

        dialog.show();
        // The dialog has already been shown without any check of the Activity's state.
        return dialog;
    }

    /**
     * 删除原有提示框
     */
    public static Dialog showDeleteOldVideoDialog(final Context context,
    		final String content,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener)
    {

        // dialog_delete_old_video_success has no title view; only the content text is set from the
        // argument.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_old_video_success, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both buttons dismiss first and then call their optional listener, as in
                // showSimpleTipsDialog.
                dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });

        // 点取消后取消对话框
        final Button dialogBtnCancel = (Button) dialog
                .findViewById(
                R.id.bt_dialog_cancel);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });


        // Shown unconditionally, with no check that the Activity is still alive.
        dialog.show();
        return dialog;
    }

    public static Dialog showGoogleConnFailDialog(final Context context,final boolean hideCancel,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener,
            final DialogInterface.OnKeyListener dialogBtnKeyListener)
    {
        // The layout supplies all text; this method only wires the buttons, the Cancel visibility
        // and the Back key.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_tips_google_conn_fail, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);

        dialog.setContentView(contentView);


        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // OK always closes the dialog before okListener runs.
                dialog.dismiss();


                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });

        // 点取消后取消对话框


        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);
        // With hideCancel the Cancel button is removed from the layout, leaving OK as the only
        // button.
        if(hideCancel)
        	dialogBtnCancel.setVisibility(View.GONE);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });
        // 手机返回键不关闭对话框，只回调
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {

                // Back is consumed without dismissing; the optional key listener decides what
                // happens, so without it Back has no effect.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0)
                {
                    if(dialogBtnKeyListener!=null){
                        dialogBtnKeyListener.onKey(dialog, keyCode, event);
                    }

                    return true;
                }
                return false;
            }
        });

        // The dialog is returned without being shown, so the caller must call show() on it.
        return dialog;
    }

    /**
     * Same layout and title handling as showConfigurableTipsDialog, but Cancel is always visible,
     * there is no Back-key handler and no Activity state check.
     */
    public static Dialog showSimpleTipsDialog(final Context context,final String title,
            final String content,boolean hasTitle,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener)
    {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_tips, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        if(hasTitle)
            dialog_title.setVisibility(View.VISIBLE);
        else
            dialog_title.setVisibility(View.GONE);

        TextView dialogContent = (TextView) dialog
                .findViewById(R.id.dialog_content_tip);
        dialogContent.setText(content);

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Dismisses before the callback, so okListener runs with the dialog already
                // closed.
                dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });
        // 点取消后取消对话框
        final Button dialogBtnCancel = (Button) dialog.findViewById(
                R.id.bt_dialog_cancel);

        dialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });

        // 显示
        dialog.show();
        // The dialog has already been shown, even if the Activity is finishing.
        return dialog;
    }

    public static Dialog showGdprDialog(final Context context,
                                        final View.OnClickListener okListener,
                                        final View.OnClickListener refuseListener) {
        // The appearance event is recorded before anything is inflated, so it is counted even when
        // the Activity check below keeps the dialog from showing.
        MobclickAgent.onEvent(context, "GDPR_APPERA");
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_gdpr_know, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        // Touches outside the dialog cannot close it; the user has to pick Agree or Refuse.
        dialog.setCanceledOnTouchOutside(false);


        TextView dialogContent1 = (TextView) dialog
                .findViewById(R.id.dialog_content_tip1);
        String gdprInfoCn = Tools.readGdprText(context);
        // Tools.readGdprText must not return null; an empty string keeps the layout's default
        // text.
        if (!gdprInfoCn.isEmpty()){
            dialogContent1.setText(gdprInfoCn);
        }

        // Gdpr的提示框按钮
        final Button dialogBtnOk = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "GDPR_APPERA_AGREE");
                // Acceptance is stored before okListener runs, so the listener already sees the
                // privacy flag as accepted.
                AppPrefs.setPrivacyAccepted(context, true);
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        final Button dialogBtnCancel = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "GDPR_APPERA_REFUSE");
                // If the refuse notice has been shown before, the dialog stays open with a toast
                // and the refuse count set to 1; otherwise the app shuts down below.
                boolean gdprRefuseShown = AppPrefs.isGdprRefuseShown(context);
                if (gdprRefuseShown){
                    AppPrefs.setGdprRefuseCount(context, 1);
                    ToastUtil.showToast(context.getString(R.string.gdpr_refuse_number));
                }else {
                    if (refuseListener != null) {
                        refuseListener.onClick(v);
                    }
                    // refuseListener runs and the dialog is dismissed before the process exits, so
                    // only work the listener finishes synchronously takes effect.
                    dialog.dismiss();
                    AppPrefs.setGdprRefuseCount(context, 0);
                    // The refuse count is reset to 0 and the running flag is stored as the string
                    // "false" before the process ends.
                    VideoEditorPrefs.setAppRunningFlag(context, "false");
                    Logger.logInfo("MainActivity", "exitRender");
                    // System.exit(0) ends the whole process at once; no lifecycle callbacks of the
                    // current Activity run after it.
                    System.exit(0);
                }
            }
        });
        if (context != null) {
            // Same Activity guard as the tip dialogs: when the Activity is finishing or destroyed,
            // the consent dialog is built but never shown.
            if (!((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed((Activity) context)) {
                if (dialog != null)
                    dialog.show();
            }
        }
        return dialog;
    }
    /**
     * okListener is required here: the OK handler calls it without a null check.
     */
    public static Dialog showGdprDeleteDialog(final Context context,final View.OnClickListener okListener) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_gdpr_delete_privacy, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);

        // 点确定后取消对话框
        final Button dialogBtnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm event is logged before the listener runs, and the dialog is
                // dismissed only after the listener returns.
                MobclickAgent.onEvent(context, "SET_GDPR_CLICK_COMFIRM");

                okListener.onClick(v);
                dialog.dismiss();
            }
        });
        // 点取消后取消对话框
        final Button dialogBtnCancel = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only records its event and closes; no callback is offered for it.
                MobclickAgent.onEvent(context, "SET_GDPR_CLICK_CANCEL");
                dialog.dismiss();
            }
        });
        // Returned without being shown; the caller must call show().
        return dialog;
    }
}
