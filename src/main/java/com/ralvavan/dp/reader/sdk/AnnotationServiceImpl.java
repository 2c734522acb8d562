/*
 * Exposes the reader's annotations to the SDK as Annotation wrappers kept in _cache. The
 * constructor takes the document from the ReaderView when there is one and registers
 * _legacyListener on its AnnotationsManager. It fills the cache at once if the manager is already
 * loaded. From then on the manager's load and change callbacks keep _cache in step and forward
 * each change to the registered AnnotationListeners on the UI thread. Queries filter _cache, while
 * create, update and delete go to the manager and reach _cache only through those callbacks.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.CollectionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang.ArrayUtils;

class AnnotationServiceImpl implements AnnotationService
{
	protected ReaderActivity _container;
	protected ReaderView _engine;
	protected AVEDocument _document;
	protected AnnotationsManager _manager;
	/**
	 * AnnotationListeners notified by the dispatch methods; emptied when the reader context
	 * finishes.
	 */
	protected Collection<AnnotationListener> _listeners = new ArrayList<>();
	/**
	 * Wrappers of the manager's annotations; AnnotationImpl equality follows the wrapped
	 * IAnnotation.
	 */
	protected HashSet<Annotation> _cache = new HashSet<>();

	protected AnnotationsManager.AnnotationsModificationListener _legacyListener = new AnnotationsManager
			.AnnotationsModificationListener()
	{

		@Override
		public void onLoaded()
		{
			// Runs when the manager finishes loading, which covers the case where it was not yet
			// initialized when this service was built.
			initCache();
		}

		@Override
		public void onAnnotationUpdated(final IAnnotation iAnnotation, AnnotationsManager.ModificationType
				modificationType)
		{
			// Each callback builds a fresh wrapper, computing the location and thumbnail for the
			// changed annotation.
			final AnnotationImpl wrapped = wrap(iAnnotation);
			switch (modificationType)
			{
				case New:
					_cache.add(wrapped);
					dispatchAnnotationCreated(wrapped);
					break;

				case Updated:
					// The cached wrapper is found by ID and replaced with the new one, so the
					// cache holds the fresh location and thumbnail instead of the earlier wrapper.
					final Annotation old = CollectionsUtils.find(_cache, new CollectionsUtils.Predicate<Annotation>
							()
					{
						@Override
						public boolean apply(Annotation annotation)
						{
							return wrapped.getID().equals(annotation.getID());
						}
					});
					_cache.remove(old);
					_cache.add(wrapped);
					dispatchAnnotationUpdated(wrapped);
					break;

				case Deleted:
					final Annotation todelete = CollectionsUtils.find(_cache, new CollectionsUtils.Predicate<Annotation>
							()
					{
						@Override
						public boolean apply(Annotation annotation)
						{
							return wrapped.getID().equals(annotation.getID());
						}
					});
					// Removes the cached entry with the same ID. Listeners receive the newly built
					// wrapper, not the removed one.
					_cache.remove(todelete);
					dispatchAnnotationDeleted(wrapped);
					break;
			}
		}
	};

	AnnotationServiceImpl(ReaderActivity activity)
	{
		_container = activity;
		_engine = activity.getReaderView();
		// Fall back on the activity's document when there is no ReaderView
		if (_engine != null)
		{
			_manager = _engine.getAveDocument().getAnnotationsManager();
			_document = _engine.getAveDocument();
		} else
		{
			_manager = _container.getAveDocument().getAnnotationsManager();
			_document = _container.getAveDocument();
		}
		// The listener is registered before the initialized check, so a load that finishes after
		// construction still reaches initCache through onLoaded.
		_manager.addModificationListener(_legacyListener);
		if (_manager.isInitialized())
			initCache();
	}

	private AnnotationImpl wrap(IAnnotation annotation)
	{
		final ReaderLocation iLocation = annotation.getLocation();
		final Location location = LocationUtils.fromReaderLocation(iLocation);
		final File thumb = _document.getThumbnailForLocation(_container, iLocation);
		return new AnnotationImpl(annotation, location, thumb);
	}

	private void initCache()
	{
		final Collection<IAnnotation> loaded = _manager.getAnnotations();
		for (IAnnotation l : loaded)
		{
			_cache.add(wrap(l));
		}
		// Listeners get an unmodifiable view of _cache, not a copy, so later cache changes show
		// through it.
		dispatchAnnotationsLoaded(Collections.unmodifiableCollection(_cache));
	}

	@NonNull
	@Override
	public Collection<Annotation> getAnnotations()
	{
		// Read-only view: callers see later cache changes but cannot modify the cache.
		return Collections.unmodifiableCollection(_cache);
	}

	@NonNull
	@Override
	public Collection<Annotation> getAnnotationsByTypes(final int[] annotationType)
	{
		return Collections.unmodifiableCollection(CollectionsUtils.filter(_cache, new CollectionsUtils.Predicate<Annotation>()
		{
			@Override
			public boolean apply(Annotation annotation)
			{
				// Keeps annotations whose SDK type (0 to 6, as mapped in AnnotationImpl.getType)
				// appears in annotationType; for example, {4, 5} returns bookmarks and notes.
				return ArrayUtils.contains(annotationType, annotation.getType());
			}
		}));
	}

	@NonNull
	@Override
	public Collection<Annotation> getAnnotationsByLocation(@NonNull final Location loc)
	{
		return Collections.unmodifiableCollection(CollectionsUtils.filter(_cache, new CollectionsUtils.Predicate<Annotation>()
		{
			@Override
			public boolean apply(Annotation annotation)
			{
				// Exact match through Location.equals; isBookmarked relies on the same test
				// restricted to bookmarks.
				return loc.equals(annotation.getLocation());
			}
		}));
	}

	@NonNull
	private Collection<Annotation> getBookmarksByLocation(@NonNull final Location loc)
	{
		return Collections.unmodifiableCollection(CollectionsUtils.filter(_cache, new CollectionsUtils.Predicate<Annotation>()
		{
			@Override
			public boolean apply(Annotation annotation)
			{
				// Type 4 is BOOKMARK in AnnotationImpl.getType, so this returns the bookmarks at
				// exactly loc.
				return loc.equals(annotation.getLocation()) && annotation.getType() == 4;
			}
		}));
	}

	@NonNull
	@Override
	public Collection<Annotation> getAnnotationsByReader(@NonNull final String readerID)
	{
		return Collections.unmodifiableCollection(CollectionsUtils.filter(_cache, new CollectionsUtils.Predicate<Annotation>()
		{
			@Override
			public boolean apply(Annotation annotation)
			{
				// Matches on the reader ID of each annotation's location.
				return readerID.equals(annotation.getLocation().getReaderID());
			}
		}));
	}

	@NonNull
	@Override
	public Collection<Annotation> getAnnotationsByLocationTypes(final int[] locationType)
	{
		return Collections.unmodifiableCollection(CollectionsUtils.filter(_cache, new CollectionsUtils.Predicate<Annotation>()
		{
			@Override
			public boolean apply(Annotation annotation)
			{
				// Filters by the type of each annotation's location, not the type of the
				// annotation.
				return ArrayUtils.contains(locationType, annotation.getLocation().getType());
			}
		}));
	}


	@Override
	public Annotation createAnnotation(int type, @NonNull Location location, @Nullable String title,
	                                   @Nullable String comment, @ColorInt int color, @Nullable Rect coords)
	{
		// The SDK location is converted to a reader location before the manager is called.
		final ReaderLocation iLocation = LocationUtils.toReaderLocation(location);
		IAnnotation iAnnotation = null;

		// Only types 4 (bookmark) and 5 (note) lead to a manager call. For every other type
		// iAnnotation stays null and the method returns null.
		switch (type)
		{
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			// A bookmark is created only when none exists at the location, so a second call for
			// the same location returns null. With an empty title and a ReaderView, the title
			// becomes the current page caption; metadata is built only when there is a ReaderView.
			case 4:
				//There is only one bookmark per location. Without "if(getBookmarksByLocation(location).isEmpty())"
				//it creates the same bookmark many times.
				if (getBookmarksByLocation(location).isEmpty())
					iAnnotation = _manager.createBookmark(iLocation, (TextUtils.isEmpty(title) && _engine != null) ?
							SpreadHelper.getPageCaptionForDisplay(_engine.getCurrentPage()) : title, _engine != null ?
							AnnotationsUtils.createMetadata(_engine) : null);
				break;
			case 5:
				iAnnotation = _manager.createNote(iLocation, title, comment, AnnotationsUtils.createMetadata(_engine));
				break;
			case 6:
				break;
		}

		if (iAnnotation != null)
		{
			// The new annotation is saved before being wrapped. The returned wrapper is a separate
			// object from any wrapper the manager callback adds to _cache.
			_manager.save(iAnnotation);
			return wrap(iAnnotation);
		} else
			return null;
	}

	@Override
	public void updateAnnotation(@NonNull Annotation annotation)
	{
		// The annotation must be an AnnotationImpl, because its wrapped IAnnotation is saved
		// directly. Title, text or color changes made through the wrapper are persisted here.
		IAnnotation iAnnotation = ((AnnotationImpl) annotation)._target;
		_manager.save(iAnnotation);
	}

	@Override
	public void deleteAnnotation(@NonNull String id)
	{
		// Deletion goes through the manager by ID; _cache changes only when the manager reports
		// the deletion.
		_manager.deleteByID(id);
	}

	@Override
	public boolean isBookmarked(@NonNull Location location)
	{
		// Returns true as soon as a bookmark exists at exactly this location.
		if (!getBookmarksByLocation(location).isEmpty())
			return true;

		for (Location cloneLocation : new ArrayList<Location>())
		{
			if (!getBookmarksByLocation(cloneLocation).isEmpty())
				return true;
		}
		return false;
	}

	@Nullable
	@Override
	public Collection<Annotation> bookmark(@NonNull Location location)
	{
		Collection<Annotation> annotations = new ArrayList<>();
		// Creates a bookmark with no title, comment, color or coords, so with a ReaderView the
		// title falls back to the current page caption.
		Annotation annotation = createAnnotation(4, location, null, null, 0, null);
		// The result is never null. It is empty when no bookmark was made, for example because the
		// location already has one, and otherwise holds one annotation.
		if (annotation != null)
			annotations.add(annotation);
		return annotations;
	}

	@Override
	public void setAnnotationVisibility(boolean visible, boolean bIsAnnotationsInverted)
	{
		throw new UnsupportedOperationException("Not yet supported");
	}

	@Override
	public void addListener(@NonNull AnnotationListener listener)
	{
		_listeners.add(listener);
	}

	@Override
	public void removeListener(@NonNull AnnotationListener listener)
	{
		_listeners.remove(listener);
	}

	@Override
	public void onReaderContextFinish()
	{
		// Called from AVEReaderContext.servicesNotifyFinish; unregistering stops manager callbacks
		// from reaching this service after the context ends.
		_listeners.clear();
		_manager.removeModificationListener(_legacyListener);
	}

	@Override
	public void dispatchAnnotationsLoaded(final Collection<Annotation> annots)
	{
		// Listeners run on the UI thread, whatever thread the manager callback arrived on. The
		// loop runs when the Runnable runs, so it uses the listeners registered at that moment.
		_container.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AnnotationListener l : _listeners)
					l.onAnnotationsLoaded(annots);
			}
		});
	}

	@Override
	public void dispatchAnnotationCreated(final Annotation annot)
	{
		_container.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AnnotationListener l : _listeners)
					l.onAnnotationCreated(annot);
			}
		});
	}

	@Override
	public void dispatchAnnotationUpdated(final Annotation annot)
	{
		_container.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AnnotationListener l : _listeners)
					l.onAnnotationUpdated(annot);
			}
		});
	}

	@Override
	public void dispatchAnnotationDeleted(final Annotation annot)
	{
		_container.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AnnotationListener l : _listeners)
					l.onAnnotationDeleted(annot);
			}
		});
	}

	/**
	 * Adapts an IAnnotation to the SDK Annotation, keeping the location and thumbnail computed
	 * when it was wrapped; setters write straight to the IAnnotation.
	 */
	static class AnnotationImpl implements AnnotationService.Annotation
	{

		IAnnotation _target;
		Location _location;
		File _thumbnail;

		AnnotationImpl(IAnnotation target, Location loc, File thumb)
		{
			_target = target;
			_location = loc;
			_thumbnail = thumb;
		}

		@Override
		public int getType()
		{
			// Maps the reader's annotation enum to the SDK's integer types
			switch (_target.getType())
			{
				case NONE:
					return 0;
				case HIGHLIGHT:
					return 1;
				case UNDERLINE:
					return 2;
				case CROSS_OUT:
					return 3;
				case BOOKMARK:
					return 4;
				case NOTE:
					return 5;
				case RECT:
					return 6;
				default:
					// A reader type outside these seven throws instead of being given a number.
					throw new UnsupportedOperationException("Unknown type " + _target.getType());
			}
		}

		@Nullable
		@Override
		public Rect getCoords()
		{
			return null;
		}

		@NonNull
		@Override
		public String getID()
		{
			return _target.getId();
		}

		@NonNull
		@Override
		public String getTitle()
		{
			return _target.getTitle();
		}

		@Override
		public void setTitle(@Nullable String title)
		{
			_target.setTitle(title);
		}

		@Nullable
		@Override
		public String getText()
		{
			return _target.getText();
		}

		@Override
		public void setText(@Nullable String comment)
		{
			_target.setText(comment);
			// Keep the note in sync with the text
			_target.setNote(comment);
		}

		@ColorInt
		@Override
		public int getColor()
		{
			return _target.getColor();
		}

		@Override
		public void setColor(@ColorInt int color)
		{
			_target.setColor(color);
		}

		@NonNull
		@Override
		public Location getLocation()
		{
			return _location;
		}

		@Nullable
		@Override
		public File getThumbnail()
		{
			return _thumbnail;
		}

		@Override
		public long getCreationTimestamp()
		{
			return _target.getCreationDate();
		}

		@Override
		public long getModificationTimestamp()
		{
			return _target.getModificationDate();
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == null) return false;
			if (!(o instanceof AnnotationImpl)) return false;
			// Equality compares only the wrapped IAnnotations; location and thumbnail are ignored.
			return _target.equals(((AnnotationImpl) o)._target);
		}

		@Override
		public int hashCode()
		{
			return _target.hashCode() * 31 + _location.hashCode();
		}


	}

}
