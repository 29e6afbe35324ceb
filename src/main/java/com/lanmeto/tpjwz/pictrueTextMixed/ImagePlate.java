/*
 * Turns a picked image into an inline picture inside the rich editor: `image` decodes the URI,
 * passes the bitmap through the shared rotation helper and then the local width-scaling helper,
 * wraps it in a `RichImageSpan`, and splices it into the editor text at the cursor. The splice
 * depends on the API level, and every insert moves the cursor to just after the inserted text.
 * `setClick` attaches a tap handler to a text range. The static bitmap helpers work on their own.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImagePlate {
    private static final String IMAGE_SPAN_PLACEHOLDER = "[image]";
    /**
     * Static, so it is shared by every instance, and each constructor overwrites it with the width
     * of the editor it receives.
     */
    private static int sWidth;
    private Context mContext;
    private PictrueTextMixedView view;

    public ImagePlate(PictrueTextMixedView editText, Context context) {
        this.view = editText;
        this.mContext = context;
        // `getWidth` is 0 until the view has been laid out, so the plate must be built after
        // layout or images get scaled to a zero target width.
        sWidth = editText.getWidth();
    }

    public void image(Uri uri) {
        // Only `IOException` is caught, and it becomes a toast. Any other failure from decoding or
        // scaling propagates to the caller.
        try {
            // 获得图片的bitmap对象
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            bitmap = com.lanmeto.tpjwz.publics.Utils.rotateImageIfRequired(mContext, bitmap, uri);
            bitmap = Utils.scaleBitmapToFitWidth(bitmap, sWidth);
            RichImageSpan imageSpan = new RichImageSpan(mContext, bitmap, uri);
            insertImage(imageSpan);
        } catch (IOException e) {
            Toast.makeText(mContext, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void insertImage(ImageSpan imageSpan) {
        if (imageSpan == null) {
            return;
        }
        // Only API level 28 exactly takes this branch. Every other level falls through to the
        // placeholder text below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            Editable editable = view.getEditableText();
            int selectionStart = view.getSelectionStart();
            int selectionEnd = view.getSelectionEnd();
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            AlignmentSpan alignmentSpanCenter = new AlignmentSpan.Standard(alignment);
            alignment = Layout.Alignment.ALIGN_NORMAL;
            // The text built here is index 0 `\n`, 1 zero-width space, 2 `\n`, 3 zero-width space.
            // The image and centre alignment cover index 1 alone, so the picture sits centred on
            // its own line.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append('\n');
            ssb.append("\u200b");
            ssb.append('\n');
            ssb.append("\u200b");
            ssb.setSpan(imageSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(alignmentSpanCenter, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlignmentSpan alignmentSpanNormal = new AlignmentSpan.Standard(alignment);
            // This is inclusive at both ends, so text typed at index 3 joins the normal-alignment
            // span and stays left-aligned instead of inheriting the centred paragraph.
            ssb.setSpan(alignmentSpanNormal, 3, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // With a collapsed cursor, start equals end, so this is a plain insertion. With a
            // selection, the selected text is replaced by the picture.
            editable.replace(selectionStart, selectionEnd,ssb);
        } else {
            // The seven characters of "[image]" stay in the text, with the span drawn over them.
            // Plain-text reads of the editor therefore still contain the placeholder.
            SpannableString spannableString = new SpannableString(IMAGE_SPAN_PLACEHOLDER);
            spannableString.setSpan(imageSpan, 0, IMAGE_SPAN_PLACEHOLDER.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each call reads the selection again, and the helper has already moved it past the
            // previous insert. So the order is always image, newline, newline.
            insertStringIntoEditText(spannableString, view.getSelectionStart());
            insertStringIntoEditText("\n", view.getSelectionStart());
            insertStringIntoEditText("\n", view.getSelectionStart());
        }
    }

    /**
     * 把string插入edittext指定位置
     *
     * @param string      string
     * @param insertIndex 插入位置
     */
    void insertStringIntoEditText(CharSequence string, int insertIndex) {
        Editable editable = view.getEditableText();
        // An index that is negative or at/after the end appends instead. For example, with length
        // 10 and index 10 the text is appended and the cursor goes to position 10 plus the
        // inserted length.
        if (insertIndex < 0 || insertIndex >= editable.length()) {
            editable.append(string);
            view.setSelection(editable.length());
        } else {
            editable.insert(insertIndex, string);
            view.setSelection(insertIndex + string.length());
        }
    }

    /**
     * 设置点击事件
     */
    public void setClick(int start, int end, String path) {
        // `ClickableSpan` only receives taps when the view uses `LinkMovementMethod`, so this is
        // set before the span is added.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A tap hides the soft keyboard for this editor's window and toasts the path
                // captured when the span was made.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Toast.makeText(mContext, path, Toast.LENGTH_SHORT).show();
            }
        };
        // Exclusive on both ends, so text typed at either edge of [start, end) is not clickable.
        view.getEditableText().setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * 按比例压缩图片
     */
    public static Bitmap zoomBitmapToFixWidth(Bitmap bitmap, int width) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Height keeps the aspect ratio through integer maths that multiplies first. For example,
        // a 200x100 bitmap at width 400 gives 400*100/200 = 200. A source width of 0 throws
        // `ArithmeticException`.
        int newH = width * h / w;
        return zoomBitmap(bitmap, width, newH);
    }

    /**
     * 设置bitmap的RGB565格式
     */
    public Bitmap setBitmapConfig(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 100, so any transparency is lost before the RGB_565
        // decode.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        bitmap.recycle();
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options);
        return bitmap;
    }

    /**
     * 缩放图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Independent x and y factors, so a target size with a different aspect ratio distorts the
        // image. The `true` in `createBitmap` turns on bilinear filtering.
        float scaleWidht = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

}
