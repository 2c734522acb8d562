package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

public abstract class SplitNavigator extends SmartNavigator {

	private static final String LOG_TAG = "SplitNavigator";

	protected boolean _goToForward;
	private List<ReadingZone> _splitRZ;
	protected int _indexSplitRZ, _mergedRZCount;

	@Override
	public void initialize() {
		super.initialize();
		// -1 means no split zone selected yet; _splitRZ is cleared rather than replaced so
		// existing references stay valid.
		this._indexSplitRZ = -1;
		this._mergedRZCount = 0;
		this._goToForward = true;
		if (this._splitRZ != null)
			this._splitRZ.clear();
		else
			this._splitRZ = new ArrayList<ReadingZone>();
	}

	public int getIndexSplitRZ() {
		return this._indexSplitRZ;
	}

	public void setIndexSplitRZ(int indexSplitRZ) {
		this._indexSplitRZ = indexSplitRZ;
	}

	public int getMergedRZCount() {
		return this._mergedRZCount;
	}

	public void setMergedRZCount(int mergedRZCount) {
		this._mergedRZCount = mergedRZCount;
	}

	public List<ReadingZone> getSplitRZ() {
		return this._splitRZ;
	}

	public void setSplitRZ(List<ReadingZone> splitRZ) {
		this._splitRZ = splitRZ;
	}

	/**
	 * Fusionne les reading zones attachées à la reading zone correspondante au
	 * point pointOfTouch. Moyennise les valeurs des reading zones pour trouver
	 * la plus grande reading zone qui soit inférieure au ZOOM_MAX_LIMIT.
	 * 
	 * @param pointOfTouch
	 *            , point à partir duquel on recherche la reading zone qui
	 *            l'intersecte.
	 * @param currentReadingMotion
	 *            , reading motion utilisé pour trouver la reading zone de base.
	 * @return la reading zone fusionnée, null avant une erreur.
	 */
	protected ReadingZone getMergedSplitRZAverage(Constants.Point pointOfTouch, ReadingMotion currentReadingMotion) {
		LayoutContainer currentPage = getCurrentLayoutContainer();

		Constants.Rect zoneRect = new Constants.Rect(currentPage.getBounds().origin.x, currentPage.getBounds().origin.y, currentPage
				.getOriginalSize().width * currentPage.getScale(), currentPage.getOriginalSize().height
				* currentPage.getScale());
		Constants.Size pageMargin = new Constants.Size(currentPage.getPaddingLeft(), currentPage.getPaddingTop());

		setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), currentReadingMotion, ZOOM_MAX_LIMIT));
		this._indexSplitRZ = RZSplitter.findSplitReadingZone(getSplitRZ(), zoneRect, pointOfTouch, pageMargin);
		// findSplitReadingZone may return a negative index when no zone matches; falling back to 0
		// starts from the first zone.
		this._indexSplitRZ = Math.max(this._indexSplitRZ, 0);

		return mergeSplitRZAverage(getSplitRZ(), this._indexSplitRZ, true, false);
	}

	/**
	 * Fusionne les reading zones attachées à la reading zone initialIndex.
	 * Moyennise les valeurs des reading zones pour trouver la plus grande
	 * reading zone qui soit inférieure au ZOOM_MAX_LIMIT.
	 * 
	 * @param list
	 *            , list des reading zones à fusionner.
	 * @param initialIndex
	 *            , index de la reading zone de base.
	 * @param mergeForward
	 *            , sens de navigation mémorisé dans _goToForward.
	 * @param mergeBackward
	 *            , inutilisé.
	 * @return la reading zone fusionnée, null avant une erreur.
	 */
	protected ReadingZone mergeSplitRZAverage(List<ReadingZone> list, int initialIndex, boolean mergeForward,
			boolean mergeBackward) {
		// Returns null when initialIndex is past the end, including on an empty list; a negative
		// index is not checked.
		if (initialIndex < list.size()) {
			ReadingZone rzResult = new ReadingZone();
			rzResult.setZone(list.get(initialIndex).getZone());

			Constants.Rect mergeZoneRect = rzResult.getZone();
			double totalZoom = zoomForRect(mergeZoneRect);
			// Zoom-in is allowed only when the zone's zoom exceeds 95% of user zoom plus 0.3, e.g.
			// user zoom 1.0 needs more than 1.235.
			this._zoomInEnable = totalZoom > (this._userZoom + 0.3) * 0.95f;

			this._mergedRZCount = 0;
			this._goToForward = mergeForward;

			boolean mergeNextRZ = true, mergePreviousPrectZz = true;
			// Walks this._splitRZ rather than the list argument, so callers must pass the same
			// list.
			int listSize = this._splitRZ.size();
			int indexShift = initialIndex + 1;
			int shiftPrevious = initialIndex - 1;

			// Grows outward on both sides one step at a time; each side stops at its first refusal
			// or at the list bound, and the loop ends when both have stopped.
			while (mergeNextRZ || mergePreviousPrectZz) {
				if (shiftPrevious >= 0 && mergePreviousPrectZz) {
					mergePreviousPrectZz = mergeZone(mergeZoneRect, this._splitRZ.get(shiftPrevious).getZone(),
							totalZoom, rzResult);

					if (mergePreviousPrectZz) {
						// Tracks the lowest merged index so _indexSplitRZ always points at the
						// first zone inside the merged rect.
						this._indexSplitRZ = shiftPrevious;
						this._mergedRZCount++;
					}

					shiftPrevious--;
				} else {
					mergePreviousPrectZz = false;
				}

				if (indexShift < listSize && mergeNextRZ) {
					mergeNextRZ = mergeZone(mergeZoneRect, this._splitRZ.get(indexShift).getZone(), totalZoom, rzResult);
					if (mergeNextRZ)
						this._mergedRZCount++;

					indexShift++;
				} else {
					mergeNextRZ = false;
				}
			}

			return rzResult;
		}

		return null;
	}

	/**
	 * Fusionne les reading zones attachées à la reading zone initialIndex.
	 * Moyennise les valeurs des reading zones pour trouver la plus grande
	 * reading zone qui soit inférieure au ZOOM_MAX_LIMIT.
	 * 
	 * @param list
	 *            , list des reading zones à fusionner.
	 * @param initialIndex
	 *            , index de la reading zone de base.
	 * @param mergeForward
	 *            , fusionner en allant à l'index supérieur.
	 * @param mergeBackward
	 *            , fusionner en allant à l'index inférieur.
	 * @return la reading zone fusionnée.
	 */
	protected ReadingZone mergeSplitRZ(List<ReadingZone> list, int initialIndex, boolean mergeForward,
			boolean mergeBackward) {
		this._splitRZ = list;

		ReadingZone rzResult = new ReadingZone();
		rzResult.setZone(list.get(initialIndex).getZone());

		Constants.Rect currentMerge = rzResult.getZone();
		double totalZoom = zoomForRect(currentMerge);
		this._zoomInEnable = totalZoom > (this._userZoom + 0.3) * 0.95f;

		boolean merge = true;
		this._mergedRZCount = 0;
		this._goToForward = mergeForward;
		int indexShift;
		int listSize = this._splitRZ.size();
		int intervalForward;

		boolean factorIntervalEnabled = !mergeForward;

		// Backward mode walks down to index 0 by reusing listSize as the lower bound and stepping
		// by -1.
		if (factorIntervalEnabled) {
			indexShift = initialIndex;
			listSize = 0;
			intervalForward = -1;
		} else {
			indexShift = initialIndex;
			intervalForward = 1;
		}

		indexShift += intervalForward;

		while ((indexShift < listSize && !factorIntervalEnabled) || (indexShift >= listSize && factorIntervalEnabled)) {

			if (merge) {
				Constants.Rect zone = this._splitRZ.get(indexShift).getZone();
				// The union is kept in currentMerge even when rejected; no further zones are
				// merged afterwards because merge becomes false.
				currentMerge = currentMerge.union(zone);

				if (shouldBeMerged(currentMerge, zone, totalZoom)) {
					// Counts down in backward mode, so _mergedRZCount is negative when merging
					// toward lower indices.
					this._mergedRZCount += intervalForward;

					rzResult.setZone(currentMerge);
				} else
					merge = false;
			}
			indexShift += intervalForward;
		}

		// Merging below initialIndex a second time happens only when both directions are
		// requested.
		if (mergeBackward && mergeForward) {
			currentMerge = rzResult.getZone();

			merge = true;
			indexShift = initialIndex - 1;
			// Parcourt les reading zone précédentes.
			while (indexShift >= 0 && merge) {
				if (indexShift > -1) {
					currentMerge = currentMerge.union(this._splitRZ.get(indexShift).getZone());

					if (shouldBeMerged(currentMerge, this._splitRZ.get(indexShift).getZone(), totalZoom)) {
						this._indexSplitRZ = indexShift;
						this._mergedRZCount++;

						rzResult.setZone(currentMerge);
					} else {
						merge = false;
					}
				} else {
					merge = false;
				}

				indexShift--;
			}
		}

		return rzResult;
	}

	@Override
	public Object clone() {
		SplitNavigator splitNavigator = (SplitNavigator) super.clone();

		if (getSplitRZ() != null) {
			// Copies the list so clones do not share adds or clears, though the ReadingZone
			// elements remain shared.
			splitNavigator.setSplitRZ(new ArrayList<ReadingZone>(getSplitRZ()));
		}
		splitNavigator._indexSplitRZ = this._indexSplitRZ;
		splitNavigator._mergedRZCount = this._mergedRZCount;

		return splitNavigator;
	}

	@Override
	public void initializeNavigation(LayoutContainer container, Constants.Point initialPoint, int initialIndex) {
		super.initializeNavigation(container, initialPoint, initialIndex);
		initializeWithRM(container, initialIndex);
		if (initialPoint != null) {
			LayoutContainer currentPage = getCurrentLayoutContainer();
			Constants.Rect zoneRect = new Constants.Rect(currentPage.getBounds().origin.x, currentPage.getBounds().origin.y,
					currentPage.getOriginalSize().width * currentPage.getScale(), currentPage.getOriginalSize().height
							* currentPage.getScale());
			Constants.Size pageMargin = new Constants.Size(currentPage.getPaddingLeft(), currentPage.getPaddingTop());
			this._indexSplitRZ = RZSplitter.findSplitReadingZone(getSplitRZ(), zoneRect, initialPoint, pageMargin);
			this._mergedRZCount = 0;
		}
	}

	public void initializeWithRM(LayoutContainer page, int readingMotionId) {
		initialize();

		setCurrentLayoutContainer(page);

		// The zoom ceiling comes from the page and must be set before splitting, since the
		// splitter uses it.
		ZOOM_MAX_LIMIT = (float) getCurrentLayoutContainer().getZoomMax();
		setReadingMotions(page.getPageModel().getReadingMotions());
		// An id of -1 or out of range leaves the current reading motion and split list untouched
		// after initialize().
		if (readingMotionId != -1 && readingMotionId < getReadingMotions().size()) {
			setCurrentRM(getReadingMotions().get(readingMotionId));
			// Initialise les reading zones avec le reading motion dont l'index
			// a été transmit
			setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(),
					ZOOM_MAX_LIMIT));
			this._isRunning = true;
			this._indexSplitRZ = -1;
			this._mergedRZCount = 0;
		}
	}

	public void initializeWithRM(LayoutContainer page) {
		initializeWithRM(page, -1);
	}
}
