/*
 * Shows one issue as a cover image with an optional publication date, inflated from a layout and
 * styled by a shared attributes set. updateModel stores the issue and builds the cover URL from
 * the cover view's current size, waiting for the first layout if this cell has no height yet. It
 * then formats the date. A click sends the stored issue to each listener in the list set through
 * addRootActionListener. The image service is fetched lazily on first use.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.widgets.AsyncAnimImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueCellView extends LinearLayout implements View.OnClickListener
{
	protected IssuePagerViewAttributesSet _attributes;
	protected IssueKiosk _currentIssue;

	protected AsyncAnimImageView _coverView;
	
	protected TextView _dateTextView;

	/**
	 * Copy-on-write, so onClick loops over a snapshot even if the listeners are replaced during a
	 * click.
	 */
	private CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

	private ImageServiceInterface _imageService;

	public IssueCellView(Context context)
	{
		this(context, new IssuePagerViewAttributesSet(context));
	}

	public IssueCellView(Context context, IssuePagerViewAttributesSet attributes)
	{
		super(context);
		_attributes = attributes;
		_rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
		buildUI();
	}

	/**
	 * Looks the service up in the ServiceLocator only on the first call and reuses it afterwards.
	 */
	public ImageServiceInterface getImageService()
	{
		if (_imageService == null)
		{
			_imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
		}

		return _imageService;
	}

	protected void buildUI()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.issue_cellview, this);

		setOnClickListener(this);

		_coverView = (AsyncAnimImageView) findViewById(R.id.issue_pager_cellview_cover_asyncanimimageview);

		// Both the loaded image and the default image keep their drawable's aspect ratio inside
		// the cell.
		_coverView.getAsyncImageView().setAdjustViewBounds(true);
		_coverView.getDefaultImageView().setAdjustViewBounds(true);

		_coverView.setDefaultImageDrawable(_attributes.getDefaultCoverDrawable());

		_dateTextView = (TextView) findViewById(R.id.issue_pager_cellview_date_textview);
		_dateTextView.setText("");
		// State before any model arrives: GONE when dates are off, otherwise visible with empty
		// text.
		_dateTextView.setVisibility(_attributes.isDateVisible() ? View.VISIBLE : View.GONE);
		_dateTextView.setTextColor(_attributes.getDateColor());

	}

	public IssueKiosk getModel()
	{
		return _currentIssue;
	}

	@Override
	public void onClick(View v)
	{
		// A cell cleared with a null issue ignores clicks.
		if (_currentIssue != null)
		{
			for (IssuePagerListener ipl : _rootActionListeners)
			{
				ipl.onIssuesSelected(_currentIssue);
			}
		}
	}

	public void updateModel(final IssueKiosk issue)
	{
		_currentIssue = issue;

		// The cover URL carries the cover view's current width and height, which are not set
		// before layout, so while this cell has zero height the URL is built on the next global
		// layout pass instead.
		if (getHeight() == 0)
		{
			// layout is not ready and no height information is set. Must wait before
			// setting up image url
			ViewTreeObserver vto = getViewTreeObserver();

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					// Uses the issue captured when updateModel was called, then removes itself so
					// it runs once; below API 16 only the older removeGlobalOnLayoutListener name
					// exists.
					setIssueCoverUrl(issue);
					if (Build.VERSION.SDK_INT < 16)
					{
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else
					{
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}
		else
		{
			setIssueCoverUrl(issue);
		}

		// For a null issue the previous date text is left in place but hidden by the visibility
		// rule below.
		if (issue != null)
		{
			Date publicationDate = issue.getPublicationDate();
			// Pattern gives a two-digit day, the full month name in the device locale and a
			// four-digit year.
			String formattedDate = new SimpleDateFormat("dd MMMM yyyy", getResources().getConfiguration().locale).format(publicationDate);
			_dateTextView.setText(formattedDate);
		}

		// GONE when dates are off; otherwise INVISIBLE for a null issue, so an empty cell keeps
		// the same height as a filled one.
		_dateTextView.setVisibility(!_attributes.isDateVisible() ? GONE : (issue != null ? VISIBLE : INVISIBLE));
	}

	private void setIssueCoverUrl(IssueKiosk kiosk)
	{
		if (kiosk == null)
		{
			// With no issue, a fixed "-" value is set instead of a built URL.
			_coverView.setUrl("-");
		}
		else
		{
			// The URL is built from the issue's cover ids, the cover view's pixel size and the
			// issue version; a 300 by 400 pixel cover view sends Point(300, 400).
			String imageUrl = getImageService().getUrlProvider().setIds(kiosk.getCoverIdList()).setSize(new Point(_coverView.getWidth(), _coverView.getHeight())).setVersion(kiosk.getVersion()).getImageUrl();
			_coverView.setUrl(imageUrl);
		}
	}

	/**
	 * Replaces rather than appends: clearing first means a repeated call with the same list does
	 * not duplicate click callbacks.
	 */
	public void addRootActionListener(List<IssuePagerListener> rootActionListeners)
	{
		_rootActionListeners.clear();
		_rootActionListeners.addAll(rootActionListeners);
	}

}
