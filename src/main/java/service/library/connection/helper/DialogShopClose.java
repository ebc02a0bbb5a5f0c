/*
 * Shows a full-screen dialog with no title and a transparent window background. It holds a fixed
 * error image, a description the caller supplies, and a close button that dismisses it. The
 * constructor builds the whole view, and showDialog then sets the text and displays it in one
 * step.
 */
package service.library.connection.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import service.library.R;
import service.library.widget.ButtonCustomRSU;
import service.library.widget.TextViewCustomRSU;

public class DialogShopClose extends Dialog {

    private TextViewCustomRSU textDescription;
    private ImageView imageError;
    private ButtonCustomRSU buttonClose;

    public DialogShopClose(Context context) {
        super(context);
        // requestFeature must run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setContentView(R.layout.dialog_shop_close);

        imageError = findViewById(R.id.imageError);
        buttonClose = findViewById(R.id.buttonClose);
        textDescription = findViewById(R.id.textDescription);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imageError.setImageResource(R.drawable.image_popup_1x);
    }

    public void showDialog(String description) {
        // The text is set before show so the dialog never appears with a previous description.
        textDescription.setText(description);
        show();
    }
}
