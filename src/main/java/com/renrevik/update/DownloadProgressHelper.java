/*
 * Owns the update dialogs: a non-cancelable progress dialog, driven by show, updateProgress and
 * dismiss through one synchronized field, and two one-off CustomDialog prompts, one for an
 * available version and one for a downloaded version. Each prompt runs onConfirm when its positive
 * button is clicked and onCancel when it is dismissed in any other way. The click handler sets a
 * Bundle flag that the dismiss listener reads. show must run before updateProgress, which does
 * nothing while no dialog is showing.
 */
package com.renrevik.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrevik.everyday.R;
import com.renrevik.util.StringUtils;
import com.renrevik.widget.CustomDialog;
import com.renrevik.widget.MaterialProgressBarHorizontal;

public final class DownloadProgressHelper 
{
	
	/**
	 * The only progress dialog handle; show replaces it whenever the current one is missing or no
	 * longer showing.
	 */
	private DownloadProgressDialog dialog;
	
	public DownloadProgressHelper()
	{
		
	}
	
	// remove current dialog
	public final synchronized void dismiss()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.cancel();
		}
	}
	
	public final synchronized void updateProgress(int downloadedBytes, int totalBytes, String message)
	{
		if (dialog != null && dialog.isShowing())
		{
			// The bar changes only when both sizes are positive, e.g. 0 of 1000 bytes leaves the
			// bar as it was, while the message is still updated.
			if (totalBytes > 0 && downloadedBytes > 0)
			{
				dialog.setMax(totalBytes);
				dialog.setProgress(downloadedBytes);
			}
			
			if (message == null)
			{
				message = "";
			}
			dialog.setMessageText(message);
		}
	}
	
	public final synchronized void show(Context context, String message)
	{
		// A dialog still on screen is reused, so repeated calls only change its message.
		if (dialog == null || !dialog.isShowing())
		{
			dialog = new DownloadProgressDialog(context);
			dialog.setTitle(context.getString(R.string.home_auto_update_title));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		dialog.setMessageText(message);
	}
	
	/**
	 * 提示有新版本可更新
	 */
	public final void showAlertDialog(Context context, String message, final Runnable onConfirm, final Runnable onCancel)
	{
		// The Bundle is a mutable holder shared by the anonymous listeners, since captured locals
		// must be final.
		final Bundle state = new Bundle();
		state.putBoolean("click", false);
		CustomDialog alert = new CustomDialog(context);
		alert.setTitleRes(R.string.home_auto_update);
		alert.setMessage(message);
		alert.setCanceledOnTouchOutside(false);
		alert.setPositiveButtonRes(R.string.home_auto_update_btn_update, new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialogInterface, int which)
			{
				state.putBoolean("click", true);
				if (onConfirm != null)
				{
					onConfirm.run();
				}
			}
		});
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public final void onDismiss(DialogInterface dialogInterface)
			{
				// onCancel runs only if the dialog is dismissed without the positive button having
				// been clicked first.
				if (!state.getBoolean("click") && onCancel != null)
				{
					onCancel.run();
				}
			}
		});
		alert.show();
	}
	
	/**
	 * 提示新版本已下载
	 */
	public final void showConfirmDialog(Context context, String version, final Runnable onConfirm, final Runnable onCancel)
	{
		// Same click-flag scheme as showAlertDialog, with the downloaded version formatted into
		// the message.
		final Bundle state = new Bundle();
		state.putBoolean("click", false);
		CustomDialog alert = new CustomDialog(context);
		alert.setTitleRes(R.string.home_auto_update);
		alert.setMessage(StringUtils.format(context.getString(R.string.home_auto_update_downloaded), version));
		alert.setCanceledOnTouchOutside(false);
		alert.setPositiveButtonRes(R.string.home_auto_update_btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialogInterface, int which)
			{
				state.putBoolean("click", true);
				if (onConfirm != null)
				{
					onConfirm.run();
				}
			}
		});
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public final void onDismiss(DialogInterface dialogInterface)
			{
				if (!state.getBoolean("click") && onCancel != null)
				{
					onCancel.run();
				}
			}
		});
		alert.show();
	}
	
	/**
	 * Progress dialog inflated from a custom layout, with a determinate horizontal bar and a
	 * message line.
	 */
	private final class DownloadProgressDialog extends CustomDialog
	{
		
		private TextView messageView;
		private MaterialProgressBarHorizontal progressBar;
		
		public DownloadProgressDialog(Context context)
		{
			super(context);
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.phone_home_download_dialog, null);
			progressBar = (MaterialProgressBarHorizontal) view.findViewById(R.id.downloadbar);
			progressBar.stopIndeterminate();
			messageView = (TextView) view.findViewById(R.id.resultView);
			setCustomView(view);
			setContentMinHeight(view.getHeight());
		}
		
		public final void setMax(int max)
		{
			progressBar.setMax(max);
		}
		
		public final void setMessageText(String text)
		{
			messageView.setText(text);
		}
		
		public final void setProgress(int progress)
		{
			progressBar.setProgress(progress);
		}
		
		@Override
		public final boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Returning true consumes Home, Back, Search and Menu presses; together with
			// setCancelable(false), this keeps the dialog open until dismiss cancels it. Other
			// keys get the default handling.
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_MENU:
				{
					return true;
				}
				default:
				{
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		
		
	}
	
	
}
