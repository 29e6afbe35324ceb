/*
 * Image-grid dialog for picking a text bubble. The constructor uses Gson to parse
 * assets/bubble.json into TextBubble objects. It then decodes each bubble's image from assets in
 * the same order and hands the bitmaps to ImagelistDialog. When the bitmap at index i is picked,
 * the listener receives the TextBubble at that same index.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanmeto.tpjwz.model.TextBubble;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextBubbleSelectDialog extends ImagelistDialog {

    private final Context context;
    private List<TextBubble> textBubbleList;

    public interface OnSelectTextBubbleListener {
        void selectTextBubble(TextBubble textBubble);
        void onButtonCancel();
    }

    private OnSelectTextBubbleListener mOnSelectTextBubbleListener;

    public void setOnSelectTextBubbleListener(OnSelectTextBubbleListener mOnSelectTextBubbleListener) {
        this.mOnSelectTextBubbleListener = mOnSelectTextBubbleListener;
    }

    public TextBubbleSelectDialog(Context context) {
        super(context, 2, ImagelistDialog.GridLayoutType);
        this.context = context;
        Gson gson = new Gson();
        TextBubble[] textBubbleArrays = null;
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open("bubble.json"));
            textBubbleArrays = gson.fromJson(reader, TextBubble[].class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The list keeps the JSON order, and the bitmap list mirrors it; that shared order lets
        // selectBitmap map an index back to its bubble.
        textBubbleList = Arrays.asList(textBubbleArrays);
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // One image that fails to open ends the whole loop: setBitmaps is never called, and a
        // toast is shown instead.
        try {
            for (int i = 0; i < textBubbleList.size(); i++) {
                bitmaps.add(BitmapFactory.decodeStream(context.getAssets().open(textBubbleList.get(i).getImageName())));
            }
            setBitmaps(bitmaps);
        } catch (IOException e) {
            Toast.makeText(context, "获取图失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        setOnImagelistDialogListener(new ImagelistDialog.OnImagelistDialogListener() {
            @Override
            public void selectBitmap(Bitmap bitmap, int i) {
                // Without a listener, a selection is ignored.
                if (mOnSelectTextBubbleListener != null) {
                    mOnSelectTextBubbleListener.selectTextBubble(textBubbleList.get(i));
                }
            }

            @Override
            public void onButtonCancel() {
                if (mOnSelectTextBubbleListener != null) {
                    mOnSelectTextBubbleListener.onButtonCancel();
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setButtonCancelName(String buttonCancelName) {
        super.setButtonCancelName(buttonCancelName);
    }
}
