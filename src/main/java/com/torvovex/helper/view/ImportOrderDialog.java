/*
 * Builds its layout in code: a number-only field, a hidden red error line and an OK button.
 * Pressing OK hands the trimmed text to the listener only when it is not empty and a listener is
 * set; this click does not dismiss the dialog. showNetError reveals the error line, and the next
 * accepted entry hides it again.
 */
package com.torvovex.helper.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for an order number to import and hands it to the listener; shows a network error on request.
 */
public class ImportOrderDialog extends DialogFragment {
    private ImportOrderListener listener;
    /**
     * Created in onCreateDialog, so showNetError does nothing before the dialog has been built.
     */
    private TextView errorView;

    public interface ImportOrderListener {
        void onOrderEntered(String orderId);
    }

    public static ImportOrderDialog newInstance() {
        return new ImportOrderDialog();
    }

    public void setListener(ImportOrderListener listener) {
        this.listener = listener;
    }

    public void showNetError() {
        if (errorView != null) {
            errorView.setText("网络出错，请稍后再试");
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        final EditText input = new EditText(getActivity());
        input.setHint("请输入订单号");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(input);
        errorView = new TextView(getActivity());
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the number are dropped, so an entry of only spaces counts as empty
                // and is ignored.
                String orderId = input.getText().toString().trim();
                if (!TextUtils.isEmpty(orderId) && listener != null) {
                    // The error is hidden before the listener runs, so a showNetError call made
                    // from inside the listener leaves it showing.
                    errorView.setVisibility(View.GONE);
                    listener.onOrderEntered(orderId);
                }
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
        return dialog;
    }
}
