/*
 * Full-width dialog showing a message and optional title in a layout chosen by dialogType, closed
 * by its single button. Type 2 uses the one-button layout, 3 the no-connection layout and 4 the
 * success layout. For type 4, closing also ends the calling new-request screen, or opens
 * BaseActivity from the attachment screen. Both constructors set titleMode to 1, so setupViews
 * fills the title view when the layout has one.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.UI.AttachmentVisualMode;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.NewRequestFullMode;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest_Cat;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest_SubCat;
import com.galrenor.menatracks.UI.NewRequestSimpleMode;

public class MessageDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public int dialogType;
    public ImageButton noButton;

    public MessageDialog(Activity activity, String message, int dialogType) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.titleMode = 1;
        this.dialogType = dialogType;
    }

    public MessageDialog(Activity activity, String title, String message, int dialogType) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.titleMode = 1;
        this.dialogType = dialogType;
    }

    /**
     * Dismisses first, then acts on the host only for type 4. It finishes the simple, full-mode
     * and both predefined-request screens, and starts BaseActivity from AttachmentVisualMode
     * without finishing it.
     */
    public void onClick(View v) {
        dismiss();

        if (this.dialogType == 4 && ((this.activity instanceof NewRequestSimpleMode) || (this.activity instanceof NewRequestFullMode))) {
            this.activity.finish();
        }
        if (this.dialogType == 4 && (this.activity instanceof AttachmentVisualMode)) {
            Intent intent = new Intent(this.activity, BaseActivity.class);
            this.activity.startActivity(intent);
        }

        if (this.dialogType == 4 && (this.activity instanceof NewRequestPredefinedRequest_SubCat)) {
            this.activity.finish();
        }

        if (this.dialogType == 4 && (this.activity instanceof NewRequestPredefinedRequest_Cat)) {
            this.activity.finish();
        }

    }

    /**
     * The window has no title and a transparent background, so only the layout's own
     * background shows.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancelable, so only the button closes it.
        setCancelable(false);
        // Types other than 2, 3 and 4 set no content view and skip setupViews.
        if (this.dialogType != 2) {
            if (this.dialogType == 3) {
                setContentView(R.layout.dialog_no_connection_layout);
            } else if (this.dialogType != 4) {
                return;
            } else {
                setContentView(R.layout.dialog_success_layout);
            }
            setupViews();
            return;
        }
        setContentView(R.layout.dialog_one_button_layout);
        setupViews();
    }

    /**
     * onCreate has already set MATCH_PARENT both ways by the time super.show() returns, so this
     * keeps full width and fits the height to the content.
     */
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * The title view is optional in a layout, and an empty title hides it. Each layout used must
     * contain messageTxt and noButton.
     */
    private void setupViews() {
        if (this.titleMode != 0) {
            ((TextView) findViewById(R.id.messageTxt)).setText(this.message);
            TextView textView = (TextView) findViewById(R.id.messageTitle);
            if (textView != null) {
                if (this.title.equals("")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(this.title);
                }
            }
        } else {
            ((TextView) findViewById(R.id.messageTxt)).setText(this.message);
        }
        this.noButton = (ImageButton) findViewById(R.id.noButton);
        this.noButton.setOnClickListener(this);
    }

    /**
     * Field initialisers run before the constructor body, so these defaults hold although they are
     * declared last. message and title stay empty unless a constructor sets them.
     */
    public String message = "";
    public int titleMode = 0;
    public String title = "";
}
