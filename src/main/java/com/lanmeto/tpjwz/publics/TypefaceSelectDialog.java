/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists the default typeface
 * plus every font file that loads from the font folder. Each row is drawn in its own typeface. The
 * names list feeds the ArrayAdapter, and the typefaces field holds the matching Typeface at the
 * same index, so a row position picks the typeface for both drawing and selection. Row clicks and
 * the four buttons only forward to the listener set through setOnTypefaceSelectDialogListener, and
 * the dialog never dismisses itself on a click.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择字体的底部对话框：默认字体和下载到字体目录里的字体，还有描边、阴影、加粗
 */
public class TypefaceSelectDialog extends Dialog {
    /**
     * Read at click time, so it can be set after construction; while it is null, every click is
     * ignored.
     */
    private OnTypefaceSelectDialogListener mOnTypefaceSelectDialogListener = null;
    /**
     * Index i always matches row i of the names list, and index 0 is Typeface.DEFAULT.
     */
    private final List<Typeface> typefaces = new ArrayList<>();

    public interface OnTypefaceSelectDialogListener {
        void onTypefaceSelect(Typeface typeface);

        void onMiaobian();

        void onYinying();

        void onJiacu();

        void onButtonCancel();
    }

    public TypefaceSelectDialog(Context context) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.typeface_dialog);
        Window win = this.getWindow();
        win.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Width is the full screen width in pixels, so with bottom gravity the dialog spans the
        // bottom edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setAttributes(lp);

        List<String> names = new ArrayList<>();
        names.add("默认字体");
        typefaces.add(Typeface.DEFAULT);
        // An empty Publicdata.fontPath falls back to the app's private files directory plus
        // /fonts/.
        String fontPath = Publicdata.fontPath.isEmpty() ? context.getFilesDir() + "/fonts/" : Publicdata.fontPath;
        // listFiles gives null when the folder is missing or unreadable, which leaves only the
        // default entry.
        File[] files = new File(fontPath).listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    // The name is added only after createFromFile succeeds, so a file that fails
                    // to load is left out of both lists and the indexes stay aligned.
                    typefaces.add(Typeface.createFromFile(file));
                    names.add(file.getName());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.typeface_list);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter builds the TextView from simple_list_item_1, and only its
                // typeface is replaced for each position.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(typefaces.get(position));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnTypefaceSelectDialogListener != null) {
                    // Hands over the Typeface, not the name; closing the dialog is up to the
                    // listener.
                    mOnTypefaceSelectDialogListener.onTypefaceSelect(typefaces.get(position));
                }
            }
        });
        findViewById(R.id.typeface_miaobian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) mOnTypefaceSelectDialogListener.onMiaobian();
            }
        });
        findViewById(R.id.typeface_yinying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) mOnTypefaceSelectDialogListener.onYinying();
            }
        });
        findViewById(R.id.typeface_jiacu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) mOnTypefaceSelectDialogListener.onJiacu();
            }
        });
        findViewById(R.id.typeface_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTypefaceSelectDialogListener != null) mOnTypefaceSelectDialogListener.onButtonCancel();
            }
        });
    }

    public void setOnTypefaceSelectDialogListener(OnTypefaceSelectDialogListener listener) {
        mOnTypefaceSelectDialogListener = listener;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.typeface_title)).setText(title);
    }

    public void setButtonCancelName(String name) {
        ((Button) findViewById(R.id.typeface_cancel)).setText(name);
    }

    /**
     * 隐藏描边和加粗，只留阴影
     */
    public void setHideMiaobianAndJiacu(boolean hide) {
        // GONE rather than INVISIBLE, so the hidden buttons take no space in the layout.
        int visibility = hide ? View.GONE : View.VISIBLE;
        findViewById(R.id.typeface_miaobian).setVisibility(visibility);
        findViewById(R.id.typeface_jiacu).setVisibility(visibility);
    }
}
