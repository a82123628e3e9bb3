/*
 * Wraps AppCompat's AlertDialog.Builder in a chainable API for a dialog that cannot be cancelled,
 * with up to three buttons and an optional text field using the phone input type. Each setter
 * returns this so that calls can be chained. Each button listener dismisses the dialog and passes
 * this AlertBox back, so the callback can read getEditTextValue. Set a button's label before its
 * listener, because the listener method reads the label at the moment it is called.
 */
package com.pelbeza.culliganap.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

public class AlertBox {
    Context context;
    AlertDialog.Builder builder;
    /**
     * Default labels; the neutral button has an empty label unless one is set.
     */
    private String confirmText = "ok", cancelText = "cancel", neutralText = "";
    public EditText input;

    public AlertBox(Context cxt) {
        context = cxt;
        builder = new AlertDialog.Builder(context);
    }

    public AlertBox setConfirmText(String msg) {
        confirmText = msg;
        return this;
    }

    public AlertBox setCancelText(String msg) {
        cancelText = msg;
        return this;
    }

    public AlertBox setNeutralText(String msg) {
        neutralText = msg;
        return this;
    }

    public AlertBox setMessage(String title, String msg) {
        builder.setTitle(title).setMessage(msg);
        return this;
    }

    public AlertBox setConfirmListener(final BoxInterface boxInterface) {
        // confirmText is read here, so a later setConfirmText does not relabel this button.
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The AlertBox is passed rather than the dialog, so the callback can reach input.
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }

    public AlertBox setCancelListener(final BoxInterface boxInterface) {
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }

    public AlertBox setNeutralListener(final BoxInterface boxInterface) {
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }

    /**
     * Puts a phone-type EditText, prefilled with text, into the dialog; 20 px padding and 20 px
     * margins keep it clear of the dialog edges.
     */
    public AlertBox setEditBox(String text, int charLength) {
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(text);
        input.setPadding(20, 0, 20, 20);

        // The FrameLayout parent is what applies the margins set in LayoutParams.
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        params.rightMargin = 20;
        params.topMargin = 20;
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);

        return this;
    }

    /**
     * Returns an empty string when setEditBox was never called.
     */
    public String getEditTextValue() {
        if (input != null) {
            return input.getText().toString();
        }
        return "";
    }

    public AlertBox show() {
        if (builder != null) {
            // The back key and outside touches do not close the dialog, so only a button dismisses
            // it.
            builder.setCancelable(false);
            builder.create().show();
        }
        return this;
    }

    public interface BoxInterface {
        void clickListener(AlertBox alertBox);
    }
}
