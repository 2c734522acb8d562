/*
 * Shows an issue's summary as HTML text, or a no-content message when the summary is null or
 * empty. The child views are looked up in onFinishInflate, so the view must be inflated from a
 * layout holding R.id.issue_description and R.id.no_content_view before updateModel is called.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;

/**
 * GenericView to display the summary of an issue
 * or a {@link BaseListNoContentItemView} if no summary
 *
 */
public class IssueDetailSummaryView extends FrameLayout implements GenericItemObserverInterface<String> {

    protected String _data;

    protected TextView _issueSummaryText;
    protected BaseListNoContentItemView _noContentItemView;


    public IssueDetailSummaryView(Context context, AttributeSet attrs) {
        // -1 is passed as defStyleAttr.
        this(context, attrs, -1);
    }


    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _issueSummaryText = (TextView) findViewById(R.id.issue_description);
        _noContentItemView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
    }


    @Override
    public void updateModel(String data) {
        _data = data;

        // Null and "" both take this branch, which fills the message from a string resource.
        if (TextUtils.isEmpty(_data)) {
            NoContentDto noContentDto = new NoContentDto();
            noContentDto.setNoContentErrorText(getResources().getString(R.string.issue_detail_view_no_info_label));
            _noContentItemView.updateModel(noContentDto);
            _noContentItemView.setVisibility(VISIBLE);
        } else {
            _noContentItemView.setVisibility(GONE);

            // Newlines become HTML breaks so Html.fromHtml keeps them: "A\nB" shows as two lines.
            String formatted = _data.replace("\n", "<br />");
            _issueSummaryText.setText(Html.fromHtml(formatted));
        }
    }
}
