/*
 * A bottom-anchored dialog, as wide as the screen, that shows bitmaps in a vertical list or a grid
 * and reports taps through one listener. The constructor does all window setup and builds one
 * adapter over the dialog's own bitmaps list; setBitmaps refills that same list in place and
 * notifies the adapter, so the two always share data. Tapping an image passes the bitmap and its
 * current position to selectBitmap, and the bottom button calls onButtonCancel; neither closes the
 * dialog, so the listener is responsible for dismissing it.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.R;

import java.util.ArrayList;
import java.util.List;

public class ImagelistDialog extends Dialog
	{
		/**
		 * Column count for the grid layout; GridLayoutManager requires at least 1.
		 */
		private int spanCount;
		private String title = "提示";
		private String buttonCancelName = "取消";

		private RecyclerView recyclerView;
		/**
		 * Values accepted for the layoutType constructor argument.
		 */
		public static int LinearLayoutType = 0;
		public static int GridLayoutType = 1;
		private LinearLayoutManager mLayoutManager;
		private GridLayoutManager mGridLayoutManager;
		private ImageAdapter mAdapter;
		private List<Bitmap> bitmaps;
		private int layoutType;
		//上下文
		private final Context context;
		//接口
		private OnImagelistDialogListener mOnImagelistDialogListener;

		public ImagelistDialog(Context context, int spanCount, int layoutType)
			{

				super(context,R.style.mydialog_style);
				this.context = context;
				this.spanCount = spanCount;
				this.layoutType=layoutType;

				requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				setContentView(R.layout.dialoglists);
				Window dialogWindow = getWindow(); 
				dialogWindow.setWindowAnimations(R.style.bottom_dialog_animation); 
				WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
				lp.gravity = Gravity.BOTTOM; 
				//宽度取屏幕宽度
				lp.width = context.getResources().getDisplayMetrics().widthPixels;
				getWindow().setAttributes(lp); 

				
				recyclerView = findViewById(R.id.dialoglists_recyclerView);

				this.layoutType = layoutType;
				if (spanCount > 1)
					{
						this.spanCount = spanCount;
					}
				// Any other layoutType leaves the RecyclerView without a layout manager, so no
				// items are laid out.
				if (layoutType == LinearLayoutType)
					{

						mLayoutManager = new LinearLayoutManager(context);
						recyclerView.setLayoutManager(mLayoutManager);
					}
				else if (layoutType == GridLayoutType)
					{

						mGridLayoutManager = new GridLayoutManager(context, this.spanCount);
						recyclerView.setLayoutManager(mGridLayoutManager);
					}
			
				
				// The same list object is held by the adapter, which is why setBitmaps mutates it
				// instead of replacing it.
				bitmaps = new ArrayList<Bitmap>();
				mAdapter = new ImageAdapter(bitmaps);
				recyclerView.setAdapter(mAdapter);
				
				findViewById(R.id.dialoglists_bt).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
							{
								
								// With no listener set the button does nothing.
								if (mOnImagelistDialogListener != null)
									mOnImagelistDialogListener.onButtonCancel();
							}
					});
				((TextView) findViewById(R.id.dialoglists_title)).setText(title);
				((Button) findViewById(R.id.dialoglists_bt)).setText(buttonCancelName);
			}


		public void setOnImagelistDialogListener(OnImagelistDialogListener listener)
			{
				this.mOnImagelistDialogListener = listener;
			}

		
		public void setTitle(String title)
			{
				this.title = title;
				((TextView) findViewById(R.id.dialoglists_title)).setText(title);
			}


		public void setButtonCancelName(String name)
			{
				this.buttonCancelName = name;
				((Button) findViewById(R.id.dialoglists_bt)).setText(buttonCancelName);
			}
	
		               
		/**
		 * Copies the elements into the shared list, so later changes to the caller's list are not
		 * seen until this is called again.
		 */
		public void setBitmaps(List<Bitmap> datas)
			{
				bitmaps.clear();
				bitmaps.addAll(datas);
				mAdapter.notifyDataSetChanged();
			}


		public interface OnImagelistDialogListener
			{
				void onButtonCancel();
				void selectBitmap(Bitmap bitmap,int i);
				
			}

		/**
		 * Reads the dialog's bitmaps list by reference, so the item count always matches what
		 * setBitmaps last loaded.
		 */
		public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>
			{

				private List<Bitmap> bitmaps;


			
				ImageAdapter(List<Bitmap> bitmaps)
					{
						

						this.bitmaps = bitmaps;
					}


				@Override
				public int getItemCount()
					{
						return bitmaps.size();
					}
					
					
				@Override
				
				public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
					{
						View view = LayoutInflater.from(viewGroup.getContext())
							.inflate(R.layout.image_listdialogitem, viewGroup, false);
						return new ViewHolder(view);
					}


				@Override
				public void onBindViewHolder(final ImageAdapter.ViewHolder holder, int i)
					{
						// A failure to bind shows a short toast instead of stopping the list, and
						// the item still gets its click handler.
						try
							{
								Bitmap bitmap = bitmaps.get(i);
								holder.imageView.setImageBitmap(bitmap);
								
							}
						catch (Exception e)
							{
								Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						holder.imageView.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View p1)
										{
											// Position is read at click time, so it reflects the
											// current layout rather than the index the holder was
											// bound with.
											int position = holder.getLayoutPosition();
						
											if (mOnImagelistDialogListener != null)
												mOnImagelistDialogListener.selectBitmap(bitmaps.get(position),position);
										}
								});
					}

				private class ViewHolder extends RecyclerView.ViewHolder
					{
						public ImageView imageView;
						
						public ViewHolder(View view)
							{
								super(view);
						
								imageView = view.findViewById(R.id.image_item);
								
							}
					}
			}
	}
