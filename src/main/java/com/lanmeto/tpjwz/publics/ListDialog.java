/*
 * A bottom-anchored, full-width dialog that shows text rows in a vertical list or a grid and
 * reports which row was tapped. The constructor sets up the window, the layout manager and one
 * adapter over the dialog's own datas list; setDatas refills that shared list in place and
 * notifies the adapter. Row taps pass only the position to onListDialogSelect, so callers map it
 * back to their own data, and the bottom button calls onButtonCancel; neither closes the dialog.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog
	{
		/**
		 * Grid column count; the constructor replaces it only with values above 1, so passing 0 or
		 * 1 keeps 2 columns.
		 */
		private int spanCount = 2;
		private String title = "提示";
		private String buttonCancelName = "取消";
		private RecyclerView recyclerView;
		public static int LinearLayoutType = 0;
		public static int GridLayoutType = 1;
		private int layoutType = LinearLayoutType;
		private LinearLayoutManager mLayoutManager;
		private GridLayoutManager mGridLayoutManager;
		private MyAdapter mMyAdapter;
		//接口
		private OnListDialogListener mOnListDialogListener = null;
		//上下文
		private final Context context;
		private List<String> datas;

		public ListDialog(Context context, int layoutType, int spanCount)
			{

				super(context,R.style.mydialog_style);
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				setContentView(R.layout.dialoglists);
				
				Window dialogWindow = getWindow(); 
				dialogWindow.setWindowAnimations(R.style.bottom_dialog_animation); 
				WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
				lp.gravity = Gravity.BOTTOM; 
				lp.width = context.getResources().getDisplayMetrics().widthPixels;
				getWindow().setAttributes(lp); 

				
				recyclerView = findViewById(R.id.dialoglists_recyclerView);

				// Must match LinearLayoutType or GridLayoutType; any other value leaves no layout
				// manager and nothing is shown.
				this.layoutType = layoutType;
				if (spanCount > 1)
					{
						this.spanCount = spanCount;
					}

				// Shared with the adapter, so it is only cleared and refilled, never reassigned.
				datas = new ArrayList<String>();
				mMyAdapter = new MyAdapter(datas);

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
					recyclerView.setAdapter(mMyAdapter);
				

				
				((TextView) findViewById(R.id.dialoglists_title)).setText(title);
				((Button) findViewById(R.id.dialoglists_bt)).setText(buttonCancelName);
				((Button) findViewById(R.id.dialoglists_bt)).setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View p1)
								{
									// With no listener set the button does nothing.
									if (mOnListDialogListener != null)
										mOnListDialogListener.onButtonCancel();
								}
						});
			}


		public void setListDialogListener(OnListDialogListener listener)
			{
				this.mOnListDialogListener = listener;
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
		 * Elements must be Strings: the parameter is a raw List and binding reads each element as
		 * a String for the row text.
		 */
		public void setDatas(List datas)
			{
				this.datas.clear();
				this.datas.addAll(datas);
				mMyAdapter.notifyDataSetChanged();
			}


		public interface OnListDialogListener
			{
				void onButtonCancel();
				void onListDialogSelect(int position);
			}

		public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
			{

				private List<String> mList;

				public MyAdapter(List<String> list)
					{

						mList = list;
					}

				@Override
				public int getItemCount()
					{
						return mList.size();
					}

				@Override
				public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup p1, int p2)
					{
						View view;
						
						view = LayoutInflater.from(p1.getContext())
							.inflate(R.layout.listdialogitem, p1,
								false);

						return new ViewHolder(view);
					}

				@Override
				public void onBindViewHolder(final MyAdapter.ViewHolder holder, int p2)
					{
						// The click handler is set on the whole row, so a tap anywhere in it
						// counts as a selection.
						holder.mView.setText(mList.get(p2));
						holder.itemView.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View p1)
										{
											// Read at click time so the reported index matches the
											// row's current place in the layout.
											int position = holder.getLayoutPosition();
											if (mOnListDialogListener != null)
												mOnListDialogListener.onListDialogSelect(position);
										}

								});
					}

				private class ViewHolder extends RecyclerView.ViewHolder
					{

						public TextView mView;

						public ViewHolder(View view)
							{
								super(view);
								mView = view.findViewById(R.id.name);
							}
					}
			}
	}
