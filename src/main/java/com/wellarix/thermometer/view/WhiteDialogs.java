/*
 * Builds a bottom-anchored dialog in which the user picks one of three colors and one of three
 * statuses, each pick highlighting its option red and the other two gray. Clicks write the chosen
 * index, 0 to 2, straight into the passed UserWhitesDescription, so the caller's clear and OK
 * listeners see the latest choice. The six option views are static fields that
 * showWhiteDescriptionDialog assigns before any selection is applied, and the apply methods depend
 * on that. showInfoDialog supplies the shared frame with a title and clear and OK buttons.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.calendarnotes.UserWhitesDescription;

public class WhiteDialogs {

	/**
	 * Option labels in the same order as the indices 0, 1 and 2 used by the selection methods and
	 * the description fields.
	 */
	public static final String[] colorNames = { "透明", "黄色", "白色" };
	public static final String[] statusNames = { "带状", "拉丝", "渣状" };

	public static int whiteColorIndex;
	public static int whiteStatusIndex;
	public static int selectedIndex;

	/**
	 * Set on each showWhiteDescriptionDialog call and overwritten by the next, so styling targets
	 * the most recently built dialog.
	 */
	private static TextView transparentView; // transparent
	private static TextView yellowView; // yellow
	private static TextView whiteView; // white
	private static TextView blockView; // block
	private static TextView silkView; // silk
	private static TextView slagView; // slag

	private enum ColorStyle {
		red, gray
	}

	/**
	 * Styles exactly one color option red and the other two gray; an index outside 0 to 2 matches
	 * no case and leaves the views unchanged.
	 */
	private static void applyColorSelection(Context context, int index) {
		switch (index) {
		case 0:
			styleOption(context, transparentView, ColorStyle.red);
			styleOption(context, yellowView, ColorStyle.gray);
			styleOption(context, whiteView, ColorStyle.gray);
			break;
		case 1:
			styleOption(context, transparentView, ColorStyle.gray);
			styleOption(context, yellowView, ColorStyle.red);
			styleOption(context, whiteView, ColorStyle.gray);
			break;
		case 2:
			styleOption(context, transparentView, ColorStyle.gray);
			styleOption(context, yellowView, ColorStyle.gray);
			styleOption(context, whiteView, ColorStyle.red);
			break;
		}
	}

	/**
	 * Status counterpart of applyColorSelection with the same 0 to 2 range; other values, such as
	 * -1, restyle nothing.
	 */
	private static void applyStatusSelection(Context context, int index) {
		switch (index) {
		case 0:
			styleOption(context, blockView, ColorStyle.red);
			styleOption(context, silkView, ColorStyle.gray);
			styleOption(context, slagView, ColorStyle.gray);
			break;
		case 1:
			styleOption(context, blockView, ColorStyle.gray);
			styleOption(context, silkView, ColorStyle.red);
			styleOption(context, slagView, ColorStyle.gray);
			break;
		case 2:
			styleOption(context, blockView, ColorStyle.gray);
			styleOption(context, silkView, ColorStyle.gray);
			styleOption(context, slagView, ColorStyle.red);
			break;
		}
	}

	/**
	 * Maps a label from either array to its position, checking colors before statuses. Null or
	 * unknown text yields 0, as does the first label of either array, so a result of 0 cannot tell
	 * a match from a miss; the second status label, for example, gives 1.
	 */
	public static int indexOfOption(String option) {
		if (option == null)
			return 0;
		if (option.equals(colorNames[0])) {
			return 0;
		} else if (option.equals(colorNames[1])) {
			return 1;
		} else if (option.equals(colorNames[2])) {
			return 2;
		} else if (option.equals(statusNames[0])) {
			return 0;
		} else if (option.equals(statusNames[1])) {
			return 1;
		} else if (option.equals(statusNames[2])) {
			return 2;
		}
		return 0;
	}

	/**
	 * Red marks the selection with the red circle background and the title color; gray uses the
	 * gray circle and black text.
	 */
	private static void styleOption(Context context, TextView textView, ColorStyle colorStyle) {
		Resources resources = context.getResources();
		switch (colorStyle) {
		case red:
			textView.setBackground(resources.getDrawable(R.drawable.circle_red_tv));
			textView.setTextColor(resources.getColor(R.color.color_base_titel));
			break;
		case gray:
			textView.setBackground(resources.getDrawable(R.drawable.circle_gray_tv));
			textView.setTextColor(resources.getColor(R.color.black));
			break;
		}
	}

	public static Dialog showWhiteDescriptionDialog(final Activity activity,
			final UserWhitesDescription description, View.OnClickListener clearListener,
			View.OnClickListener okListener) {
		View view = View.inflate(activity, R.layout.view_dialog_white_description, null);

		transparentView = (TextView) view.findViewById(R.id.tv_white_transparent);
		yellowView = (TextView) view.findViewById(R.id.tv_white_yellow);
		whiteView = (TextView) view.findViewById(R.id.tv_white_white);

		// initial color selection
		if (description.mWhiteColor != -1) {
			// A color of -1 skips styling so the layout's own look stays; any other value is
			// passed on, where only 0 to 2 has an effect.
			applyColorSelection(activity, description.mWhiteColor);
		}

		transparentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyColorSelection(activity, 0);
				// Restyles first, then stores the index in the caller's object at once, before OK
				// is pressed.
				description.mWhiteColor = 0;
			}
		});
		yellowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyColorSelection(activity, 1);
				description.mWhiteColor = 1;
			}
		});
		whiteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyColorSelection(activity, 2);
				description.mWhiteColor = 2;
			}
		});

		blockView = (TextView) view.findViewById(R.id.tv_status_block);
		silkView = (TextView) view.findViewById(R.id.tv_status_silk);
		slagView = (TextView) view.findViewById(R.id.tv_status_slag);

		// initial status selection
		applyStatusSelection(activity, description.mWhiteStatus);

		// Status clicks mirror the color clicks, writing 0, 1 or 2 into mWhiteStatus.
		blockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStatusSelection(activity, 0);
				description.mWhiteStatus = 0;
			}
		});
		silkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStatusSelection(activity, 1);
				description.mWhiteStatus = 1;
			}
		});
		slagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStatusSelection(activity, 2);
				description.mWhiteStatus = 2;
			}
		});

		// The caller's listeners must dismiss the returned dialog themselves, since showInfoDialog
		// attaches them without closing anything.
		return showInfoDialog(activity, view, "白带详情", clearListener, okListener);
	}

	/**
	 * Wraps any content view in the shared info frame; it keeps no static reference, so the
	 * returned Dialog is the only handle for dismissing it.
	 */
	public static Dialog showInfoDialog(final Activity activity, View contentView, String title,
			View.OnClickListener clearListener, View.OnClickListener okListener) {
		final Dialog dialog = new Dialog(activity, R.style.smart_dialog);
		View view = View.inflate(activity, R.layout.view_dialog_info, null);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		// The left button is relabeled as the clear action and runs clearListener; neither button
		// dismisses the dialog here.
		btnCancel.setText("清除");
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
		LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);
		btnCancel.setOnClickListener(clearListener);
		btnOk.setOnClickListener(okListener);
		tvTitle.setText(title);
		llContent.addView(contentView);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_style);
		dialog.setContentView(view);
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		p.width = d.getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Full display width is applied after show(), as in the device dialogs.
		win.setAttributes(p);
		return dialog;
	}
}
