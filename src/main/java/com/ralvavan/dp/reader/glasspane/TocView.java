/*
 * A sliding panel holding an animated tree list of table-of-contents entries. buildUI sets up the
 * list and its click handling, where only a leaf entry triggers goToLocation on the
 * TocBarImplementation passed in. TocEntryView is the row the adapter creates and refills: a
 * handle arrow, an optional preview image, and a title and subtitle, colored by whether the entry
 * is expanded. The colors are fields shared by all rows of one TocView.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeListView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class TocView extends SlidingView
{

	public TocView(Context context, TocBar.TocBarImplementation impl)
	{
		super(context);
		_impl = impl;
		buildUI();
	}


	private void buildUI()
	{
		// _listView is assigned here and later read by TocBar and by every row's reuse, so buildUI
		// must run before any adapter is set.
		setContentView(_listView = new AnimatedTreeListView(getContext())
		{{
				int paddingLeft = Pixels.convertDipsToPixels(15);
				setPadding(paddingLeft, 0, 0, 0);
				setDividerHeight(0);
				setFadingEdgeLength(Pixels.convertDipsToPixels(16));
				setVerticalFadingEdgeEnabled(true);
				// A transparent selector leaves pressed feedback to each row's state-list
				// background.
				setSelector(android.R.color.transparent);
				setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
					{
						// The clicked item is looked up by position in the list's current adapter
						// and cast to TocContent; entries with children never navigate.
						TocContent content = (TocContent)_listView.getAdapter().getItem(i);
						if(content != null && content.getChildren().size() == 0)
							_impl.goToLocation(content.getLocation());
					}
				});
		}});
	}


	public class TocEntryView extends LinearLayout
	{
		protected TextView _title, _subtitle;
		protected ImageView _handle;
		protected SimpleDraweeView _preview;
		protected LinearLayout _contents;
		protected Drawable _backgroundDrawable;

		public TocEntryView(Context context)
		{
			super(context);
			// dp_8 is the spacing unit: 4 dp top and bottom padding, 8 dp handle padding, and a 32
			// dp wide handle.
			@SuppressWarnings("deprecation") final int dp_8 = Pixels.convertDipsToPixels(8);
			DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(context);
			// Previews are 48 dp wide on phones and 64 dp on other devices; the same size also
			// sets the row's minimum height.
			final int previewImageSize = Pixels.convertDipsToPixels(deviceType == DeviceUtils.DeviceType.PHONE ? 48 : 64);

			// Pressed rows show the active background and all others the item background. The
			// wildcard state is added last because a StateListDrawable uses the first state that
			// matches.
			_backgroundDrawable = new StateListDrawable() {
				{
					addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(_activeBackground));
					addState(StateSet.WILD_CARD, new ColorDrawable(_itemBackground));
				}
			};

			addView(_contents = new LinearLayout(context)
			{{
				LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				setLayoutParams(layoutParams);
				setPadding(0, dp_8 / 2, 0, dp_8 / 2);
				setMinimumHeight(previewImageSize);

				addView(_handle = new ImageView(getContext())
				{{
					setImageResource(R.drawable.afau_popup_arrow_right);
					setLayoutParams(new LinearLayout.LayoutParams(dp_8 * 4, LayoutParams.MATCH_PARENT));
					setScaleType(ScaleType.CENTER);
					setPadding(dp_8, 0, dp_8, 0);
					setColorFilter(_itemTextColor);
				}});

				addView(_preview = new AESSimpleDraweeView(context)
				{{
					setAdjustViewBounds(true);
					setMaxWidth(previewImageSize);
					setLayoutParams(new LinearLayout.LayoutParams(previewImageSize, LayoutParams.MATCH_PARENT));
				}});

				addView(new LinearLayout(getContext())
				{{
					setOrientation(VERTICAL);
					setGravity(android.view.Gravity.CENTER_VERTICAL);
					setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					setPadding(dp_8, 0, dp_8, 0);
					addView(_title = new TextView(context)
					{{
							setSingleLine();
							setEllipsize(TextUtils.TruncateAt.END);
					}});
					addView(_subtitle = new TextView(context)
					{{
							setSingleLine();
							setEllipsize(TextUtils.TruncateAt.END);
							setPadding(dp_8, dp_8, 0, 0);
					}});
				}});
			}});
		}

		/**
		 * Rows are recycled, so every branch must reset the handle, colors, preview and subtitle
		 * it touches. The pos argument receives the row's absolute position in the glue adapter
		 * (the adapter's parameter is named indentationLevel) and is used as the expansion key.
		 */
		public void reuse(TocContent entry, int pos)
		{
			// Entries with children show the handle. Expanded ones get a down arrow, a plain
			// active background and active text colors; collapsed ones get a right arrow and the
			// state-list background.
			if (entry.getChildren().size() > 0)
			{
				_handle.setVisibility(VISIBLE);
				if (((TreeGlueAdapter) _listView.getAdapter()).isExpanded(pos))
				{
					_handle.setImageResource(R.drawable.afau_popup_arrow_down);
					_contents.setBackgroundColor(_activeBackground);
					_title.setTextColor(_activeTextColor);
					_subtitle.setTextColor(_activeTextColor);
					_handle.setColorFilter(_activeTextColor);
				} else
				{
					_handle.setImageResource(R.drawable.afau_popup_arrow_right);
					AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
					_title.setTextColor(_itemTextColor);
					_subtitle.setTextColor(_itemTextColor);
					_handle.setColorFilter(_itemTextColor);
				}
			}
			else
			{
				// INVISIBLE rather than GONE keeps the handle's width, so leaf titles line up with
				// those of parent entries.
				_handle.setVisibility(INVISIBLE);
				AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
				_title.setTextColor(_itemTextColor);
				_subtitle.setTextColor(_itemTextColor);
				_handle.setColorFilter(_itemTextColor);
			}

			// The preview string is treated as a local file path; a null or empty one hides the
			// image entirely.
			if(!TextUtils.isEmpty(entry.getPreview()))
			{
				_preview.setVisibility(VISIBLE);
				_preview.setImageURI(Uri.fromFile(new File(entry.getPreview())));
			}
			else
			{
				_preview.setVisibility(GONE);
			}

			_title.setText(entry.getTitle());
			// An empty subtitle is hidden so the title alone is centered vertically.
			if (TextUtils.isEmpty(entry.getSubTitle()))
			{
				_subtitle.setVisibility(GONE);
			} else
			{
				_subtitle.setVisibility(VISIBLE);
				_subtitle.setText(entry.getSubTitle());
			}
		}

		@Override
		public String toString()
		{
			return _title.getText().toString();
		}
	}

	protected TreeListView _listView;

	protected int _itemTextColor = Color.LTGRAY;
	/**
	 * Field initializers run in declaration order, so each active color is derived from the item
	 * value declared just above it, with its luminosity scaled by 0.8.
	 */
	protected int _activeTextColor = AQColorUtils.scaleLuminosity(_itemTextColor, 0.8f);
	protected int _itemBackground = Integer.MIN_VALUE;
	protected int _activeBackground = AQColorUtils.scaleLuminosity(_itemBackground, 0.8f);

	protected TocBar.TocBarImplementation _impl;
}
