/*
 * Turns store model objects (issues, titles, categories and stitches) into cell view DTOs for
 * display. The dispatcher picks a build method by runtime type, and each build method creates the
 * typed DTO and passes it to a matching fill method. Every fill method first copies the builder's
 * shared layout state (ratio, width, height) and default description types into the DTO, then sets
 * its own type-specific fields. Ratio and layout size should be set through the setters before
 * building, since each DTO copies the values current at that moment. Issue title and subtitle
 * description types are read from integer resources on first use and cached for later issues.
 */
package com.ralvavan.storekit.data.cellviewDTO.builder;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StitchCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.utils.service.CoverParams;

import java.util.Collections;
import java.util.List;

public class StoreKitCellViewDTOBuilder {


	private Context _context;

	/**
	 * Cached description types for issues, filled lazily by fillIssueDTO and reused by every later
	 * issue this builder fills.
	 */
	private DescriptionType _issueTitleType;
	private DescriptionType _issueSubtitleType;

	private float _ratio;
	/**
	 * Width and height stay 0 until their setters are called.
	 */
	private int _layoutWidth;
	private int _layoutHeight;

	public StoreKitCellViewDTOBuilder(Context context) {
		// Uses a default ratio of 0.8f.
		this(context, 0.8f);
	}

	public StoreKitCellViewDTOBuilder(Context context, float ratio) {
		this._context = context;
		this._ratio = ratio;
	}

	/**
	 * A null item fails every instanceof test, so it gets the same bare fallback DTO (built from
	 * an empty string) as any unsupported type.
	 */
	public StoreKitCellViewDTO builStoreKitCellViewDTO(Object item) {
		if (item instanceof Issue) {
			return buildIssueDTO((Issue) item);
		} else if (item instanceof Title) {
			return buildTitleDTO((Title) item);
		} else if (item instanceof Category) {
			return buildCategoryDTO((Category) item);
		} else if (item instanceof Stitch) {
			return buildStitchDTO((Stitch) item);
		} else {
			return new StoreKitCellViewDTO("");
		}
	}

	public IssueCellViewDTO buildIssueDTO(Issue issue) {
		IssueKiosk issueKiosk;
		// An issue that is already an IssueKiosk is used as is; any other Issue is wrapped in a
		// new IssueKiosk so the description and cover helpers get the kiosk type.
		if (issue instanceof IssueKiosk)
			issueKiosk = (IssueKiosk) issue;
		else
			issueKiosk = new IssueKiosk(issue);

		IssueCellViewDTO dto = new IssueCellViewDTO(issueKiosk);
		fillIssueDTO(issueKiosk, dto);
		return dto;
	}

	public TitleCellViewDTO buildTitleDTO(Title title) {
		TitleCellViewDTO dto = new TitleCellViewDTO(title);
		fillTitleDTO(title, dto);
		return dto;
	}

	public CategoryCellViewDTO buildCategoryDTO(Category category) {
		CategoryCellViewDTO dto = new CategoryCellViewDTO(category);
		fillCategoryDTO(category, dto);
		return dto;
	}

	public StitchCellViewDTO buildStitchDTO(Stitch stitch) {
		StitchCellViewDTO dto = new StitchCellViewDTO(stitch);
		fillStitchDTO(stitch, dto);
		return dto;
	}

	public float getRatio() {
		return _ratio;
	}

	public void setRatio(float ratio) {
		this._ratio = ratio;
	}

	public int getLayoutWidth() {
		return _layoutWidth;
	}

	public void setLayoutWidth(int layoutWidth) {
		this._layoutWidth = layoutWidth;
	}

	public int getLayoutHeight() {
		return _layoutHeight;
	}

	public void setLayoutHeight(int layoutHeight) {
		this._layoutHeight = layoutHeight;
	}

	protected void fillIssueDTO(IssueKiosk issueKiosk, StoreKitCellViewDTO dto) {
		// Common values must come first, because the title and subtitle types set below replace
		// the name/none defaults it writes.
		fillCommonValuesDTO(dto);
		dto.setItemClass(Issue.class);
		dto.setType(StoreKitItem.ITEM_ISSUE_TYPE);
		// Reloads both types if either one is unset, so after the first issue the resources are
		// not read again.
		if (_issueTitleType == null || _issueSubtitleType == null) { //TODO : vérifier que le type de description fonctionne avec un item d'un autre type qu'un issueKiosk
			_issueTitleType = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
			// An id that DescriptionType.fromId cannot map gives null, which falls back to the
			// name type; the subtitle falls back to date.
			_issueTitleType = _issueTitleType == null ? DescriptionType.name : _issueTitleType;

			_issueSubtitleType = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
			_issueSubtitleType = _issueSubtitleType == null ? DescriptionType.date : _issueSubtitleType;
		}

		dto.setTitleType(_issueTitleType);
		dto.setSubtitleType(_issueSubtitleType);
		dto.setParentTitle(issueKiosk.getTitleName());
		dto.setTitle(_issueTitleType.getDescriptionText(_context, issueKiosk));
		dto.setSubtitle(_issueSubtitleType.getDescriptionText(_context, issueKiosk));
		// The cover uses the identifier from IssueKioskUtils' best source together with the issue
		// version.
		dto.setCoverParams(new CoverParams(IssueKioskUtils.getCoverIdentifierFromBestSource(_context, issueKiosk), issueKiosk.getVersion()));
	}

	protected void fillTitleDTO(Title title, StoreKitCellViewDTO dto) {
		fillCommonValuesDTO(dto);
		dto.setItemClass(Title.class);
		dto.setType(StoreKitItem.ITEM_TITLE_TYPE);
		dto.setTitle(title.getName());
		// A title's cover is a one-element list holding its icon id, paired with the title
		// version.
		dto.setCoverParams(new CoverParams(Collections.singletonList(title.getIconId()), title.getVersion()));
	}

	protected void fillCategoryDTO(Category category, StoreKitCellViewDTO dto) {
		fillCommonValuesDTO(dto);
		dto.setItemClass(Category.class);
		dto.setType(StoreKitItem.ITEM_CATEGORY_TYPE);
		dto.setTitle(category.getName());
		// A category's cover uses all of its image ids and passes no version.
		dto.setCoverParams(new CoverParams(category.getImagesIds()));
	}

	protected void fillStitchDTO(Stitch stitch, StoreKitCellViewDTO dto) {
		fillCommonValuesDTO(dto);
		dto.setItemClass(Stitch.class);
		dto.setType(StoreKitItem.ITEM_STOREMODEL_TYPE);
		// Stitch cells get only a display name and no cover params.
		dto.setTitle(stitch.getDisplayName());
	}

	/**
	 * Shared by every fill method; it writes name as the title type and none as the subtitle type,
	 * which only the issue path overrides.
	 */
	protected void fillCommonValuesDTO(StoreKitCellViewDTO dto) {
		dto.setRatio(_ratio);
		dto.setLayoutWidth(_layoutWidth);
		dto.setLayoutHeight(_layoutHeight);
		dto.setTitleType(DescriptionType.name);
		dto.setSubtitleType(DescriptionType.none);
	}

	/**
	 * Takes the first DTO out of the given list and returns it, so the caller's list loses that
	 * element. It returns null when the list is null or empty.
	 */
	protected StoreKitCellViewDTO getBaseItemDTO(String itemId, List<StoreKitCellViewDTO> existingList) {
		StoreKitCellViewDTO dto = null;
		if (existingList != null && existingList.size() > 0) {
			// FIXME : Find the issueDTO calliing this method
			dto = existingList.get(0);
			existingList.remove(0);

		}

		return dto;
	}
}
