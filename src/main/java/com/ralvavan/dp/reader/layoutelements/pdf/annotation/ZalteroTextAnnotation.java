/*
 * A base text annotation that holds an excerpt (a character range), a display context, a helper,
 * two selection points and descriptive metadata, and that ends a decorator chain: it has no
 * decorators, and getOriginal returns itself. Geometry is computed once through the helper, which
 * is gated by canUseHelper. The result is then kept both as pixel rects in _cache and as ratios of
 * the context bounds in _ratios. A context change therefore rebuilds the rects from the ratios
 * without the helper. Selection points are stored as ratios in two forms: a PDF-relative form with
 * y flipped to 1 − y, and a device-relative form. Both are scaled by the context when read.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pdf text annotation default implementation
 *
 *
 */
public class ZalteroTextAnnotation implements PDFTextAnnotation {

	private PDFTextHelper _helper;
	private TextExcerpt _excerpt;
	private DisplayContext _context;
	private String _id, _path, _metadata;
	private AtomicReference<RectF[]> _cache, _ratios;
	private boolean _allowUIThreadComputing;

	// Added informations
	private long _modificationDate, _creationDate;
	private AnnotationTypeEnum _type;
	private int _color;
	private String _title, _note, _text;
	private String _locationType, _locationId, _userId, _issueId, _readerId;

	private boolean _isDeleted;
	// Object use to give location informations
	protected ReaderLocation _readerLocation;

	/**
	 * No context is set yet at this point, so extractExcerpt yields null. The excerpt is derived
	 * later by prepareFromHelper.
	 */
	public ZalteroTextAnnotation(PointF fromAbsolutePosition, PointF toAbsolutePosition) {
		init(extractExcerpt(), null, null);
		pdfRelativePosition.setRelativePositions(new PointF[] { fromAbsolutePosition, toAbsolutePosition });
		// Device positions are the PDF positions with y flipped; for example, y 0.25 becomes 0.75.
		deviceRelativePositions.setRelativePositions(new PointF[] {
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true)) });
	}

	/**
	 * Define an annotation directly from an excerpt rather than two position
	 */
	public ZalteroTextAnnotation(TextExcerpt excerpt, DisplayContext ctx, PDFTextHelper guidedHelper) {
		init(excerpt, ctx, guidedHelper);
	}

	/**
	 *
	 * Init null all fields required, and give random id
	 *
	 */
	private void init(TextExcerpt excerpt, DisplayContext ctx, PDFTextHelper guidedHelper) {
		_creationDate = System.currentTimeMillis();
		_context = ctx;
		_excerpt = excerpt;
		_helper = guidedHelper;

		// A fresh random id; deepCopy overwrites it with the original's id.
		_id = UUID.randomUUID().toString();
		_allowUIThreadComputing = false;
		_cache = new AtomicReference<RectF[]>(null);
		_ratios = new AtomicReference<RectF[]>(null);

		// Each holder accepts exactly two points, the start and the end of the selection.
		pdfRelativePosition = new RelativePosition(2);
		deviceRelativePositions = new RelativePosition(2);
	}

	@Override
	public void update(TextExcerpt excerpt, DisplayContext ctx) {
		_excerpt = excerpt;
		_context = ctx;
		// Dropping both caches and both position holders forces every derived value to be
		// recomputed from the new excerpt and context.
		_cache.set(null);
		_ratios.set(null);

		pdfRelativePosition.reset();
		deviceRelativePositions.reset();
	}

	@Override
	public TextExcerpt getExcerpt() {
		return _excerpt;
	}

	@Override
	public DisplayContext getContext() {
		return _context;
	}

	@Override
	public void setContext(DisplayContext context) {
		_context = context;
		// The ratios are kept, so the next getEnclosingRects multiplies them by the new bounds
		// without touching the helper.
		_cache.set(null);
	}

	@Override
	public boolean compute(boolean forced) {
		if (forced) {
			_cache.set(null);
		}

		// A forced call clears only the pixel rects; they come back from the ratios if those
		// exist. The result is true only when both rects and positions can be obtained.
		return getEnclosingRects() != null && getPositions() != null;
	}

	@Override
	public List<AnnotationDecorator> getDecorationList() {
		return new ArrayList<AnnotationDecorator>();
	}

	@Override
	public boolean has(Class c) {
		// Only an exact class match counts; a subclass passed as c returns false.
		return c == ZalteroTextAnnotation.class;
	}

	/**
	 * Compute enclosingRect, either based on cache, or based on calling with
	 * helper and current display
	 *
	 */
	@Override
	public RectF[] getEnclosingRects() {
		if (_cache.get() != null) {
			return _cache.get();
		}

		// The ratio path needs no helper, so it also works on the main thread.
		if (_ratios.get() != null) {
			_cache.set(AnnotationDrawingHelper.getRectFromRatios(getContext().getBounds(), _ratios.get()));
		} else {
			prepareFromHelper();
		}

		return _cache.get();
	}

	/**
	 * Compute excerpt rectangles with the helper and store their ratios
	 */
	private void prepareFromHelper() {
		// An invalid excerpt is rebuilt from the stored selection points when possible.
		if (!isValid()) {
			_excerpt = extractExcerpt();
		}
		if (!isValid() || !canUseHelper()) {
			return;
		}
		_helper.pushContext(_context);
		RectF[] array = _helper.getExcerptSurroundingRectF(_excerpt);
		_cache.set(array);
		_helper.popContext();
		// When the helper finds nothing, no ratios are stored, so the next call retries through
		// the helper.
		if (_cache.get() == null) {
			return;
		}

		// The ratios are taken relative to the current context bounds, which lets the rects be
		// rebuilt for any later context size.
		array = AnnotationDrawingHelper.getRatiosFrom(getContext().getBounds(), array);

		_ratios.set(array);
	}

	/**
	 * Creates excerpt regarding collected position with given helper
	 */
	private TextExcerpt extractExcerpt() {
		TextExcerpt excerpt = null;
		PointF[] positions = getPositions();

		// If this point is reach, this annotation will use an helper to create
		// proper highlights
		if (positions == null || positions.length != 2) {
			return excerpt;
		}

		// If helper not sync, without proper context, creating such highlight is impossible!
		if (!canUseHelper()) {
			return excerpt;
		}

		_helper.pushContext(_context);

		excerpt = _helper.getExcerpt(positions[0], positions[1]);

		_helper.popContext();
		return excerpt;
	}

	/**
	 * Return proper scaled points
	 */
	private PointF getScaledPosition(PointF point, DisplayContext displayContext) {
		// Multiplies a ratio point by the context size; for example, (0.5, 0.25) on 800×600 gives
		// (400, 150).
		return new PointF(point.x * displayContext.getWidth(), point.y * displayContext.getHeight());
	}

	/**
	 * Tells whether the helper can be used from the current thread with the
	 * current context
	 */
	private boolean canUseHelper() {
		// Helper work is refused on the main thread unless UI-thread computing was enabled.
		if (!isUIThreadComputingAllowed() && Looper.getMainLooper().equals(Looper.myLooper())) {
			return false;
		}

		return _helper != null && _helper.isReady(_context);
	}

	@Override
	public ZalteroTextAnnotation deepCopy() {
		TextExcerpt excerptCopied = null;
		if (getExcerpt() != null) {
			excerptCopied = getExcerpt().copy();
		}

		// The excerpt constructor gives the copy a new id and creation date, which are overwritten
		// below. The context and the helper are shared with the original.
		ZalteroTextAnnotation copyInstance = new ZalteroTextAnnotation(excerptCopied, getContext(), _helper);

		if (_cache.get() != null) {
			// Arrays.copyOf copies the array, but the RectF objects in it are shared with the
			// original.
			copyInstance._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
		}

		if (_ratios.get() != null) {
			copyInstance._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));
		}

		copyInstance.setId(getId());
		copyInstance.setIssueId(getIssueId());
		copyInstance.setUserId(getUserId());
		copyInstance.setCreationDate(getCreationDate());
		copyInstance.setModificationDate(getModificationDate());
		copyInstance.setColor(getColor());
		copyInstance.setType(getType());
		copyInstance.setNote(getNote());
		copyInstance.setTitle(getTitle());
		copyInstance.setPath(getPath());
		copyInstance.setMetadata(getMetadata());
		// The copy receives the same PointF array object. Text, location type, location id, reader
		// id and the deleted flag are not carried over.
		copyInstance.setSelectionPoints(getSelectionPoints());

		return copyInstance;
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		_allowUIThreadComputing = allow;
	}

	@Override
	public boolean isUIThreadComputingAllowed() {
		return _allowUIThreadComputing;
	}

	@Override
	public boolean isValid() {
		return getExcerpt() != null && getExcerpt().isValid();
	}

	@Override
	public AnnotationTypeEnum getType() {
		return _type;
	}

	@Override
	public void setType(AnnotationTypeEnum type) {
		this._type = type;
	}

	@Override
	public int getColor() {
		return _color;
	}

	@Override
	public void setColor(int color) {
		this._color = color;
	}

	private RelativePosition deviceRelativePositions;
	private RelativePosition pdfRelativePosition;

	@Override
	public PointF[] getPositions() {
		// Scaling needs the context's dimensions, so without a context there are no positions.
		if (_context == null) {
			return null;
		}

		// Device positions are derived lazily from the PDF positions, which in turn are extracted
		// from the excerpt's first and last character boxes.
		if (deviceRelativePositions.getRelativePositions() == null) {

			if (pdfRelativePosition.getRelativePositions() == null) {
				if (!extractPdfPositionRatio()) {
					return null;
				}
			}

			deviceRelativePositions.setRelativePositions(
					new PointF[] { getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
							getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true)) });
		}

		// A freshly scaled array is returned, so callers such as getPdfPosition may overwrite its
		// entries without altering the stored ratios.
		return deviceRelativePositions.getScaled(_context);
	}

	private boolean extractPdfPositionRatio() {

		if (!isValid()) {
			return false;
		}

		if (!canUseHelper()) {
			return false;
		}

		_helper.pushContext(_context);
		// Character boxes come back in page space and are converted to device space in a second
		// push and pop of the context.
		RectF firstLetter = _helper.getCharBox(_excerpt.getStartIndex());
		RectF lastLetter = _helper.getCharBox(_excerpt.getEndIndex());
		_helper.popContext();
		if (firstLetter == null || lastLetter == null) {
			return false;
		}

		_helper.pushContext(_context);
		firstLetter = _helper.convertRectFFromPageToDevice(firstLetter);
		lastLetter = _helper.convertRectFFromPageToDevice(lastLetter);
		_helper.popContext();

		if (firstLetter == null || lastLetter == null) {
			return false;
		}

		// The centre of each box is used; for example, left 100 and right 120 give x 110. It is
		// passed with the context width and height to getPointFRatio.
		PointF startRects = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(),
				firstLetter.left + ((firstLetter.right - firstLetter.left) / 2), _context.getHeight(),
				firstLetter.top + ((firstLetter.bottom - firstLetter.top) / 2));
		PointF toRects = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(),
				lastLetter.left + ((lastLetter.right - lastLetter.left) / 2), _context.getHeight(),
				lastLetter.top + ((lastLetter.bottom - lastLetter.top) / 2));

		// The y flip stores these points in the PDF-relative form that getPositions later flips
		// back to device form.
		startRects = getFromNewPerspective(startRects, getOriginTranslation(true));
		toRects = getFromNewPerspective(toRects, getOriginTranslation(true));
		if (startRects == null || toRects == null) {
			return false;
		}

		pdfRelativePosition.setRelativePositions(new PointF[] { startRects, toRects });
		return true;
	}

	private Point getOriginTranslation(boolean fromTop) {

		// Every call in this class passes true, so the translation is (0, 1).
		if (fromTop) {
			return new Point(0, 1);
		} else {
			return new Point(0, _context.getHeight());
		}

	}

	private PointF getFromNewPerspective(PointF source, Point translation) {
		// With translation (0, 1) this maps y to 1 − y; for example, 0.2 becomes 0.8. Applying it
		// twice gives back the original point.
		return new PointF(source.x, (source.y - translation.y) * -1);
	}

	public PointF[] getPdfPosition() {
		// Positions are extracted from the current excerpt only when none are stored yet.
		if (pdfRelativePosition.getRelativePositions() == null && !extractPdfPositionRatio()) {
			return null;
		}

		// Converting to PDF coordinates needs the helper, so this returns null wherever the helper
		// may not be used.
		if (!canUseHelper()) {
			return null;
		}

		PointF[] positions = getPositions();

		_helper.pushContext(_context);
		// The scaled device points are converted in place into PDF coordinates under this
		// annotation's context.
		positions[0] = _helper.convertFromDeviceToPDFPosition(positions[0]);
		positions[1] = _helper.convertFromDeviceToPDFPosition(positions[1]);
		_helper.popContext();
		return positions;
	}

	@Override
	public PointF[] getSelectionPoints() {
		// The stored array itself is returned, not a copy.
		return pdfRelativePosition.getRelativePositions();
	}

	@Override
	public void setSelectionPoints(PointF[] selectPoint) {
		// Null input, or input with anything other than two points, is ignored without error.
		if (selectPoint == null || selectPoint.length != 2) {
			return;
		}

		// The given points are taken as the PDF-relative form, and the device form is derived from
		// them by the same y flip.
		pdfRelativePosition.setRelativePositions(selectPoint);
		deviceRelativePositions.setRelativePositions(
				new PointF[] { getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
						getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true)) });

	}

	@Override
	public String getNote() {
		return _note;
	}

	@Override
	public void setNote(String note) {
		this._note = note;
	}

	@Override
	public String getTitle() {
		return _title;
	}

	@Override
	public void setTitle(String title) {
		this._title = title;
	}

	@Override
	public String getText() {
		// The excerpt's text takes precedence over the value set through setText.
		if (getExcerpt() != null) {
			return getExcerpt().getExcerpt();
		}

		return _text;
	}

	@Override
	public void setText(String text) {
		this._text = text;
	}

	@Override
	public String getLocationType() {
		return _locationType;
	}

	@Override
	public void setLocationType(String locationType) {
		this._locationType = locationType;
	}

	@Override
	public String getLocationId() {
		return _locationId;
	}

	@Override
	public void setLocationId(String locationId) {
		this._locationId = locationId;
	}

	@Override
	public String getReaderId() {
		return _readerId;
	}

	@Override
	public void setReaderId(String readerId) {
		this._readerId = readerId;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void setId(String id) {
		this._id = id;
	}

	@Override
	public String getUserId() {
		return _userId;
	}

	@Override
	public void setUserId(String userId) {
		this._userId = userId;
	}

	@Override
	public String getIssueId() {
		return _issueId;
	}

	@Override
	public void setIssueId(String issueId) {
		this._issueId = issueId;
	}

	@Override
	public Long getCreationDate() {
		return _creationDate;
	}

	@Override
	public void setCreationDate(Long creationDate) {
		this._creationDate = creationDate;
	}

	@Override
	public Long getModificationDate() {
		return _modificationDate;
	}

	@Override
	public void setModificationDate(Long modificationDate) {
		this._modificationDate = modificationDate;
	}

	@Override
	public boolean isDeleted() {
		return _isDeleted;
	}

	@Override
	public void isDeleted(boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

	@Override
	public String getPath() {
		return _path;
	}

	@Override
	public void setPath(String path) {
		// If its different reset current
		if (_path == null || !_path.equals(path)) {
			// A changed path discards the cached location, so getLocation rebuilds it from the new
			// path.
			this._path = path;
			_readerLocation = null;
		}

	}

	@Override
	public ReaderLocation getLocation() {
		// If not builded build it
		if (_readerLocation == null && !TextUtils.isEmpty(_path)) {
			// Create the location
			_readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
			// The location is created from the integer 0 and then given the path string.
			_readerLocation.setLocation(_path);
		}
		return _readerLocation;
	}

	@Override
	public String getMetadata() {
		return _metadata;
	}

	@Override
	public void setMetadata(String metadata) {
		this._metadata = metadata;
	}

	@Override
	public void setHelper(PDFTextHelper helper) {
		// The helper is stored even when the excerpt is invalid; only then is the text refresh
		// skipped.
		_helper = helper;
		if (!isValid()) {
			return;
		}

		// Update text
		helper.pushContext(_context);
		// The excerpt text is re-read from the helper using its start index and length under this
		// annotation's context.
		getExcerpt().setExcerpt(helper.getText(getExcerpt().getStartIndex(), getExcerpt().getLength()));
		helper.popContext();
	}

	@Override
	public PDFTextAnnotation getOriginal() {
		return this;
	}

	@Override
	public void draw(Canvas c) {

	}

	@Override
	public <T extends Annotation> T get(Class<T> c) {
		// Only the exact class returns this instance; any other class gives null.
		if (c == ZalteroTextAnnotation.class)
			return (T) this;
		return null;
	}

	@Override
	public PDFTextAnnotation getDecorated() {
		return null;
	}

	@Override
	public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> clazz) {
		// At the end of the chain there is no decorator to remove, so the annotation itself is
		// returned.
		return this;
	}

	@Override
	public <T extends AnnotationDecorator> T getDecorator(Class<T> c) {
		return null;
	}

	@Override
	public long getOrderingPosition() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Object identity is checked first, and then ids are compared with any IAnnotation or
		// Annotation.
		boolean res = super.equals(o);
		if (!res) {
			if (o instanceof IAnnotation) {
				res = getId().equals(((IAnnotation) o).getId());
			} else if (o instanceof Annotation) {
				res = getId().equals(((Annotation) o).getId());
			}
		}
		return res;
	}

	/**
	 * Holds a fixed number of points as ratios; the setter ignores null or wrongly sized arrays,
	 * and scaling returns new PointF objects.
	 */
	private class RelativePosition {
		private int size;
		private PointF[] _relativePositions;

		public RelativePosition(int size) {
			if (size <= 0) {
				// A count of zero or less is rejected at construction.
				throw new IllegalArgumentException("Size can't be null or negative");
			}

			this.size = size;
		}

		public int getSize() {
			return size;
		}

		public PointF[] getRelativePositions() {
			return _relativePositions;
		}

		public void setRelativePositions(PointF[] relativePositions) {
			if (relativePositions == null) {
				return;
			}

			if (relativePositions.length != size)
				return;

			this._relativePositions = relativePositions;
		}

		private PointF[] scale(DisplayContext displayContext) {
			return scale(displayContext.getWidth(), displayContext.getHeight());
		}

		private PointF[] scale(float xScale, float yScale) {
			if (_relativePositions == null) {
				return null;
			}

			PointF[] scaled = new PointF[size];
			for (int i = 0; i < _relativePositions.length; i++) {
				scaled[i] = new PointF();
				// For example, (0.5, 0.25) scaled by an 800×600 context gives (400, 150).
				scaled[i].set(_relativePositions[i].x * xScale, _relativePositions[i].y * yScale);
			}
			return scaled;
		}

		public void reset() {
			_relativePositions = null;
		}

		public PointF[] getScaled(DisplayContext context) {
			// Without a context there are no dimensions to scale by, so this returns null.
			if (context == null) {
				return null;
			}

			return scale(context);
		}

	}
}
