/*
 * Builds and shows Material Dialogs alerts, an input prompt, image and notice dialogs with custom
 * layouts, and a swipe-to-delete bookmark list, all from one stored Context. Most alertMessage
 * overloads only turn resource ids into strings or fill in the default notice title and button
 * labels, then hand off to one of three String-based builders: a plain one, one that adds a
 * dismiss listener and accent-coloured buttons, and one that sets cancelability. Java picks among
 * the seven-argument builders by the static type of the last argument. Methods that cast the
 * context to MainWeb or call addBookmark/loadUrl need an activity of that type.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelleren.www.R;
import com.pelleren.www.browser.MainWeb;

import java.io.File;
import java.util.ArrayList;

public class AlertDialogHelper {

    /**
     * Used for every string lookup, for each dialog builder, and in some callbacks as a MainWeb;
     * the helper never replaces it.
     */
    private Context context;

    public AlertDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Single-button notice with the default title and positive label; the callback only dismisses,
     * so it carries no follow-up action.
     */
    public void alertMessage(String message) {
        alertMessage(context.getString(R.string.notice_title), message,
                context.getString(R.string.notice_positive), null, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    /**
     * Shows a non-cancelable dialog from the given layout resource and returns it already shown;
     * the text comes from the three explicit_* string resources rather than from the parameters.
     */
    public MaterialDialog alertMessageWithExplicit(String title, String contents, final View.OnClickListener onClickListener, int type) {

        final MaterialDialog dialog;
        // In landscape the custom view is wrapped in a scroll view, since vertical space is
        // shorter.
        boolean wrapInScrollView = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .customView(type, wrapInScrollView)
                .cancelable(false);

        dialog = builder.build();

        View view = dialog.getCustomView();

        // Minimum sizes swap with orientation: landscape keeps the wider 642 as width, portrait
        // uses 642 as height and 538 as width.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setMinimumWidth(642);
            view.setMinimumHeight(300);
        } else {
            view.setMinimumHeight(642);
            view.setMinimumWidth(538);
        }

        // These ids must exist in the layout passed as type, otherwise findViewById returns null
        // and setText fails.
        TextView tvHead = (TextView) view.findViewById(R.id.tvHead);
        TextView tvContents = (TextView)  view.findViewById(R.id.tvContents);
        TextView tvTail = (TextView)  view.findViewById(R.id.tvTail);
        TextView tvYes = (TextView)  view.findViewById(R.id.tvYes);

        // Html.fromHtml lets the string resources carry inline HTML markup, which is rendered as
        // styled text.
        tvHead.setText(Html.fromHtml(context.getString(R.string.explicit_head)));
        tvContents.setText(Html.fromHtml(context.getString(R.string.explicit_contents)));
        // Lets the contents TextView scroll its own text, independent of the surrounding scroll
        // view.
        tvContents.setMovementMethod(new ScrollingMovementMethod());
        tvTail.setText(Html.fromHtml(context.getString(R.string.explicit_tail)));
        tvYes.setOnClickListener(onClickListener);

        dialog.show();
        // Alpha 11 of 255 gives an almost fully transparent black window background behind the
        // custom layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(11, 0, 0, 0)));

        return dialog;
    }

    /**
     * Resource-id form of the image dialog; only the title is resolved, the rest passes through
     * unchanged.
     */
    public MaterialDialog alertMessageWithImage(int title, String contents, final View.OnClickListener onClickListener, int type) {
        return alertMessageWithImage(context.getString(title), contents, onClickListener, type);
    }

    public MaterialDialog alertMessageWitheExplicit(int title, String contents, final View.OnClickListener onClickListener, int type) {
        return alertMessageWithExplicit(context.getString(title), contents, onClickListener, type);
    }

    /**
     * Despite the name, this passes cancelable false, so back press and outside touches are
     * ignored and only the buttons close it.
     */
    public void alertMessage_cancelable(int title, String contents, int positive, int negative, MaterialDialog.SingleButtonCallback ok, MaterialDialog.SingleButtonCallback cancel) {

        alertMessage(context.getString(title),
                contents,
                context.getString(positive),
                context.getString(negative), ok, cancel, false);
    }

    /**
     * Prompts for a single line of text and passes it to MainWeb.addBookmark when the add button
     * is pressed; the context must be a MainWeb.
     */
    public void alertMessage_input(String title, String contents) {
        final EditText editText = new EditText(this.context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same Utils.GetPx result is used for both left and right margins, with no top or
        // bottom margin.
        int pxVal = Utils.GetPx(context, 16);
        params.setMargins(pxVal, 0, pxVal, 0);
        editText.setLayoutParams(params);
        // Reads the EditText at click time, so whatever the user typed last is what gets added; an
        // empty field still passes an empty string.
        MaterialDialog.SingleButtonCallback ok = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((MainWeb)context).addBookmark(editText.getText().toString());
                dialog.dismiss();
            }
        };

        MaterialDialog.SingleButtonCallback cancel = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
        builder.title(title);
        builder.customView(editText, false);
        builder.negativeText(R.string.notice_close);
        builder.onNegative(cancel);
        builder.positiveText(R.string.notice_add);
        builder.onPositive(ok);
        builder.build();
        // show() builds and displays the dialog; the hint and focus are applied afterwards on the
        // same EditText instance now inside it.
        builder.show();
        editText.setHint(contents);
        editText.requestFocus();
    }

    /**
     * Default-title notice that cannot be cancelled by back press or outside touch, so the ok
     * callback is the expected exit.
     */
    public void alertMessage_notcancel(String contents, MaterialDialog.SingleButtonCallback ok) {

        alertMessage(context.getString(R.string.notice_title),
                contents,
                context.getString(R.string.notice_positive),
                null, ok, null, false);
    }

    /**
     * Image dialog whose picture is a stored banner or a bundled fallback; tapping the picture
     * opens a link in MainWeb, tvNo dismisses, and tvYes runs the caller's listener.
     */
    public MaterialDialog alertMessageWithImage(String title, String contents, final View.OnClickListener onClickListener, int type) {

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context)
                .customView(type, false);
        final MaterialDialog dialog = builder.build();

        View view = dialog.getCustomView();
        view.setMinimumHeight(642);
        view.setMinimumWidth(538);

        LinearLayout layerImage = (LinearLayout) view.findViewById(R.id.layerImage);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        LinearLayout layerTitle = (LinearLayout) view.findViewById(R.id.layerTitle);
        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);

        // In landscape the title row is hidden, leaving more room for the image.
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            layerTitle.setVisibility(View.GONE);
        }

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(onClickListener);

        {
            // The Banner preference holds the source Glide loads; an empty or missing value falls
            // back to the bundled bn drawable.
            String ban = Utils.GetSharedPreferences(context,"Banner");

            if(ban==null || "".equals(ban)){
                // Normalises a null preference to an empty string so later reads see the same
                // empty case.
                Utils.SetSharedPreferences(context,"Banner", "");
                ivImage.setImageResource(R.drawable.bn);
            }else{
                // The local file named by Utils.GetFilename(ban) acts as a presence check; Glide
                // still loads the preference value itself, not this File.
                String filename = Utils.GetFilename(ban);

                File file = new File(context.getFilesDir(), filename);
                if(file.exists()) {

                    int width = 259;
                    int height = 201;

                    width = Utils.GetPx(context, width);
                    height = Utils.GetPx(context, height);

                    // no_media shows while loading, fitCenter keeps the whole image visible, the
                    // crossfade smooths the swap, and a thumbnail at 0.1 of full size appears
                    // first.
                    Glide.with(context)
                            .load(ban)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.no_media)
                                    .fitCenter()
                            )
                            .transition(new DrawableTransitionOptions().crossFade())
                            .thumbnail(0.1f)
                            .into(ivImage);


                }else{
                    // If the expected file is gone the stored banner is cleared, so the next call
                    // goes straight to the default image.
                    Utils.SetSharedPreferences(context,"Banner", "");
                    ivImage.setImageResource(R.drawable.bn);
                }
            }
        }

        // Dismisses first, then navigates: Banner_link if set, else Utils.getSiteUrl; the context
        // must be a MainWeb for loadUrl.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View view) {
              dialog.dismiss();
                String url = Utils.GetSharedPreferences(context,"Banner_link");
                    if(url==null || "".equals(url)){
                        url = Utils.getSiteUrl(context);
                    }

                    ((MainWeb)context).loadUrl(url);
            }
        });

        dialog.show();
        // Same nearly transparent window background as the notice layout dialog, applied once the
        // dialog is showing.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(11, 0, 0, 0)));

        return dialog;
    }

    public void alertMessage(int title, String message) {

        alertMessage(context.getString(title),
                message,
                context.getString(R.string.notice_positive), null, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    /**
     * Default title and positive label with the caller's callback; a null cancel label means no
     * negative button is set.
     */
    public void alertMessage(String message, MaterialDialog.SingleButtonCallback ok) {
        alertMessage(context.getString(R.string.notice_title),
                message,
                context.getString(R.string.notice_positive),
                null, ok, null);

    }

    public void alertMessage(int title, String message, MaterialDialog.SingleButtonCallback ok) {
        alertMessage(context.getString(title),
                message,
                context.getString(R.string.notice_positive),
                null, ok, null);

    }

    /**
     * Two-button form using the default title and the notice_positive/notice_negative labels.
     */
    public void alertMessage(String message, MaterialDialog.SingleButtonCallback ok, MaterialDialog.SingleButtonCallback cancel) {
        alertMessage(context.getString(R.string.notice_title),
                message,
                context.getString(R.string.notice_positive),
                context.getString(R.string.notice_negative), ok, cancel);


    }

    /**
     * Routes to the boolean overload, so the caller decides whether back press and outside touches
     * close it.
     */
    public void alertMessage(String message, MaterialDialog.SingleButtonCallback ok, boolean cancelable) {
        alertMessage(context.getString(R.string.notice_title),
                message,
                context.getString(R.string.notice_positive),
                null, ok, null, cancelable);

    }

    public void alertMessage(int title, String message, int ok, MaterialDialog.SingleButtonCallback positive) {
        alertMessage(context.getString(title),
                message,
                context.getString(ok),
                null, positive, null);
    }

    public void alertMessage(int title, String message, int ok, int cancel, MaterialDialog.SingleButtonCallback positive) {
        alertMessage(context.getString(title),
                message,
                context.getString(ok),
                context.getString(cancel), positive, null);
    }

    /**
     * The null negative callback and typed listener select the dismiss-listener builder, so the
     * negative button closes the dialog without a callback and the listener runs on any dismissal.
     */
    public void alertMessage(int title, String message, int ok, int negative, MaterialDialog.SingleButtonCallback positive, DialogInterface.OnDismissListener listener) {
        alertMessage(context.getString(title),
                message,
                context.getString(ok),
                context.getString(negative), positive, null, listener);
    }

    public void alertMessage(int title, String message, int ok, int cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        alertMessage(context.getString(title),
                message,
                context.getString(ok),
                context.getString(cancel),
                positive, negative);

    }

    public void alertMessage(int title, String message, int ok, int cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative, boolean cancelable) {
        alertMessage(context.getString(title),
                message,
                context.getString(ok),
                context.getString(cancel),
                positive, negative, cancelable);

    }

    /**
     * Unlike the String-label builders, every field is set directly, with the default notice title
     * and both labels resolved from resource ids.
     */
    public void alertMessage(String message, int ok, int cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        String title = context.getString(R.string.notice_title);
        String ok_s = context.getString(ok);
        String negative_s = context.getString(cancel);

        builder.title(title);
        builder.content(message);
        builder.positiveText(ok_s);
        builder.negativeText(negative_s);
        builder.onPositive(positive);
        builder.onNegative(negative);

        builder.show();
    }

    /**
     * Core builder: each null argument is skipped, so for example a null cancel label leaves no
     * negative label set and a null callback leaves that button without a handler.
     */
    public void alertMessage(String title, String message, String ok, String cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        if (message != null) {
            builder.content(message);
        }

        if (ok != null) {
            builder.positiveText(ok);
        }
        if (cancel != null) {
            builder.negativeText(cancel);
        }
        if (positive != null) {
            builder.onPositive(positive);
        }
        if (negative != null) {
            builder.onNegative(negative);
        }
        builder.show();
    }

    /**
     * Same null-skipping as the plain builder, plus an optional dismiss listener and both button
     * colours forced to colorAccent.
     */
    public void alertMessage(String title, String message, String ok, String cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative, DialogInterface.OnDismissListener listener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        if (message != null) {
            builder.content(message);
        }

        if (ok != null) {
            builder.positiveText(ok);
        }
        if (cancel != null) {
            builder.negativeText(cancel);
        }
        if (positive != null) {
            builder.onPositive(positive);
        }
        if (negative != null) {
            builder.onNegative(negative);
        }
        if (listener != null) {
            builder.dismissListener(listener);
        }

        builder.positiveColorRes(R.color.colorAccent);
        builder.negativeColorRes(R.color.colorAccent);

        builder.show();
    }

    /**
     * Same null-skipping as the plain builder; cancelability is always applied, even when true.
     */
    public void alertMessage(String title, String message, String ok, String cancel, MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative, boolean cancelable) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        if (message != null) {
            builder.content(message);
        }

        if (ok != null) {
            builder.positiveText(ok);
        }
        if (cancel != null) {
            builder.negativeText(cancel);
        }
        if (positive != null) {
            builder.onPositive(positive);
        }
        if (negative != null) {
            builder.onNegative(negative);
        }
        builder.cancelable(cancelable);
        builder.show();
    }

    /**
     * Shows the bookmark adapter in a RecyclerView inside a dialog that stays open after button
     * presses; the caller's ok and cancel callbacks must dismiss it themselves, using the returned
     * dialog if needed.
     */
    public MaterialDialog alertMessage(final BookmarkAdapter adapter, MaterialDialog.SingleButtonCallback ok, MaterialDialog.SingleButtonCallback cancel) {

        // Swipe 로 리스트 item 삭제처리
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every move, which matches the zero drag flags.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ArrayList<String> words = new ArrayList<>();
                // The swiped row's current adapter position selects the entry to remove;
                // notifyDataSetChanged then redraws the whole list rather than animating one
                // removal.
                int id = viewHolder.getAdapterPosition();
                adapter.removeData(id);
                adapter.notifyDataSetChanged();
            }
        };

        RecyclerView recyclerView = new RecyclerView(context);
        // A vertical LinearLayoutManager is required before the list can lay out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Swipe 로 리스트 item 삭제처리
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.menu_bookmark);
        // With autoDismiss(false), Close and Add no longer close the dialog on their own.
        builder.autoDismiss(false);
        // true wraps the list in a scroll view inside the dialog.
        builder.customView(recyclerView, true);
        builder.negativeText(R.string.notice_close);
        builder.onNegative(cancel);
        builder.positiveText(R.string.notice_add);
        builder.onPositive(ok);
        // Back press and outside touches are ignored, so only the callbacks can end the dialog.
        builder.cancelable(false);
        builder.build();
        return builder.show();
    }

}
