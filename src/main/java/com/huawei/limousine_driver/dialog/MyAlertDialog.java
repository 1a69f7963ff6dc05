/*
 * Themed confirm dialog with OK and Cancel buttons whose body is either a text message or a
 * caller-supplied view. Constructors only store the content, and views are looked up in onCreate,
 * so they exist only once the dialog is first shown. When a listener is set, each button reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to it and then dismisses the dialog.
 */
package com.huawei.limousine_driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {

    private Button okBtn, cancelBtn;
    private TextView contentView;
    private Context context;
    private String content;

    private LinearLayout contentLayout;
    private View myContentView;

    private OnClickListener listener;

    /**
     * Text constructors: this one resolves the string resource at once, and the next takes the
     * text directly. Both leave myContentView null, which selects text mode in onCreate.
     */
    public MyAlertDialog(Context context, int contentId, OnClickListener listener) {
        super(context, R.style.my_dialog_theme);
        this.context = context;
        this.content = context.getString(contentId);
        this.listener = listener;
    }

    public MyAlertDialog(Context context, String content, OnClickListener listener) {
        super(context, R.style.my_dialog_theme);
        this.context = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * View constructors differ from the text ones by argument order, with the view or layout id
     * first. The layout is inflated without a parent and attached to content_ll in onCreate.
     */
    public MyAlertDialog(int myContentViewId, Context context, OnClickListener listener) {
        super(context, R.style.my_dialog_theme);
        this.context = context;
        this.myContentView = LayoutInflater.from(context).inflate(myContentViewId, null);
        this.listener = listener;
    }

    public MyAlertDialog(View myContentView, Context context, OnClickListener listener) {
        super(context, R.style.my_dialog_theme);
        this.context = context;
        this.myContentView = myContentView;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bocar_my_alert_dialog);

        okBtn = (Button) findViewById(R.id.ok);
        cancelBtn = (Button) findViewById(R.id.cancel);
        contentView = (TextView) findViewById(R.id.content);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        if (myContentView == null) { // 如果自定义view为空，使用简单的TextView展示
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        } else { // 使用自定义view
            contentView.setVisibility(View.GONE);
            contentLayout.addView(myContentView);
        }

    }

    @Override
    public void onClick(View v) {
        // The listener receives null instead of this dialog. Dismissal happens only inside the
        // null check, so with no listener neither button closes the dialog.
        if (v == okBtn) {
            if (listener != null) {
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                dismiss();
            }
        } else if (v == cancelBtn) {
            if (listener != null) {
                listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        }
    }

    /**
     * Looks up a child of the custom view. In a text-mode dialog myContentView is null, so this
     * throws NullPointerException.
     */
    public View findMyViewById(int id) {
        return myContentView.findViewById(id);
    }

}
