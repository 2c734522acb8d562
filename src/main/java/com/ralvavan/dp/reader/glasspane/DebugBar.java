/*
 * Builds a tree of developer menu entries and shows it as a sliding panel inside the reader's
 * glasspane. Entries live in the static sItems list as DebugItem nodes, each with a label, an
 * optional DebugAction and child nodes. Entries that need a Context, the document or the
 * ReaderView come from DebugMenuFactory objects kept in sFactories. On the first initView call,
 * DebugView.initAdapter clears both lists, re-adds the fixed entries and factories, runs every
 * factory, then wraps sItems in a DebugTreeAdapter held in the static DebugView.sAdapter, which
 * the DebugView constructor reads. Clicking a row runs that item's action, and the glasspane's
 * visibility and theme calls are forwarded to the cached DebugView.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.debug.ReaderLocationsListActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;
import com.ralvavan.utils.debug.MaterialColorHightlightDebugActivity;
import com.ralvavan.utils.debug.ModelEditor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.util.ArrayList;
import java.util.List;

/**
 * Glasspane bar that owns one DebugView, built on the first initView call and reused for every
 * later call.
 */
public class DebugBar extends Glasspane.GlasspaneBar {
	// TODO: Consistency on prints
	
	protected DebugView _view;
    
    /**
     * Root level of the menu tree. It is static, so every DebugBar shares it, and
     * DebugView.initAdapter rebuilds it from scratch.
     */
    protected static List<DebugItem> sItems = new ArrayList<DebugItem>();
    /**
     * Factories registered during initDefaultItems. The list is emptied before each rebuild, so a
     * second initAdapter call does not run any factory twice.
     */
    protected static List<DebugMenuFactory> sFactories = new ArrayList<DebugMenuFactory> ();
    
    /**
     * Callback run by the DebugView click listener with the clicked item, so an action can rewrite
     * that item's _text and, through _view, its shown row.
     */
    public static interface DebugAction {
        /** Called when the menu is clicked */
        public void run(final @NonNull DebugItem item);
    }
    
    /**
     * Node of the menu tree. An item whose _action is null only groups children, because the click
     * listener in DebugView skips items without an action.
     */
    public static class DebugItem {
        /**
         * Label shown by DebugTreeAdapter. Toggling actions rewrite it, so a row that is bound
         * again keeps the new state.
         */
        protected String _text;
        protected DebugAction _action;
        /**
         * Sub-items. DebugTreeAdapter.abstractGetChildAdapter builds a nested adapter over this
         * list.
         */
        protected List<DebugItem> _children = new ArrayList<DebugItem>();
        
        /** The view bound to this item, or null if none yet */
        protected View _view = null;
    }
    
    /**
     * Adds a debug action and returns the generated DebugItem.
     * Actions that toggle a state should include the state in their text to show it properly.
     * 
     * @param   parent  The list to which the new item will be added.
     * @param   text    The text to display
     * @param   onRun   Called when clicked
     * @return  A new item
     */
    private static DebugItem addChild (List<DebugItem> parent, String text, DebugAction onRun) {
        // Appends at the end, so entries appear in the order they are added. Duplicate labels are
        // not checked and produce separate rows.
        DebugItem di = new DebugItem();
        di._text = text;
        di._action = onRun;
        parent.add(di);
        return di;
    }
    /** Adds an item under the given parent, or at the root if the parent is null. */
    public static DebugItem addDebugItem (@Nullable DebugItem parent, @NonNull String text, @Nullable DebugAction onRun) {
        // A null parent selects the root list sItems. Otherwise the item goes into the parent's
        // own _children, so nesting depth follows how the calls are chained.
        return addChild(parent == null ? sItems : parent._children, text, onRun);
    }
    
    /**
     * Produces entries that depend on the open document. buildDebugItem runs once per initAdapter,
     * after all fixed items are added, so its entries follow those items in every list they share.
     */
    public static interface DebugMenuFactory {
        public void buildDebugItem (@NonNull Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull ReaderView readerView);
    }
    /**
     * Adds without checking for duplicates, so registering the same factory twice runs it twice.
     */
    public static void registerFactory (DebugMenuFactory fac) {
        sFactories.add(fac);
    }
    
    /**
     * Fills sItems with entries that need no context and registers factories for the rest. Worked
     * root order after a rebuild: Crash, Toggle test, FooBar, Memory and Debug modes come first
     * because they are added directly here. The factories then append LayoutContainer,
     * AnimatedImage, Colors, WebViews, Locations and GUI model editors, in registration order.
     */
    public static void initDefaultItems () {
        // Throws from inside the click listener, and no code in this class catches the exception.
        addDebugItem(null, "Crash", new DebugAction() { @Override public void run(@NonNull DebugItem this2) {
            throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: (╯°□°）╯︵ ┻━┻");
        }});
        addDebugItem(null, "Toggle test: false", new DebugAction() { @Override public void run(@NonNull DebugItem this2) {
            // Flips the label by its ending: a text ending in false becomes the true label, and
            // any other text becomes the false one. The shown row is then relabelled through
            // _view, which abstractGetView set when the row was bound.
            this2._text = this2._text.endsWith("false") ? "Toggle test: true" : "Toggle test: false";
            ((TextView)this2._view).setText(this2._text);
        }});
        // Group with no action. The two entries below send feature 20 requests to the glasspane
        // through the dispatch manager.
        final DebugItem fooBarItem = addDebugItem(null, "FooBar", null);
        addDebugItem(fooBarItem, "Show google.com FooBar", new DebugAction() { @Override public void run(@NonNull DebugItem this2) {
            // Delivers the event to every OnGlasspaneChangeRequest listener registered with
            // DispatchListenersManager, asking that feature 20 be shown with both boolean flags
            // set.
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) { @Override public void dispatch(OnGlasspaneChangeRequest e) {
                e.requestFeatureVisibility(20, true, true, null);
            }});
        }});
        addDebugItem(fooBarItem, "Toggle FooBar", new DebugAction() { @Override public void run(@NonNull DebugItem this2) {
            // Asks the same listeners to toggle feature 20 with animation, instead of forcing it
            // visible.
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) { @Override public void dispatch(OnGlasspaneChangeRequest e) {
                e.requestToggleFeatureWithAnimation(20, null);
            }});
        }});
        
        
        // Bind custom debug factories
        registerFactory(new DebugMenuFactory() {
            /*****************************************************************************
             * Forces a hard or soft refresh of the current layout container.            *
             *                                                                           *
             *****************************************************************************/
            @Override
            public void buildDebugItem(@NonNull final Context c, @Nullable String path,
                    @NonNull AVEDocument document,
                    @NonNull final ReaderView readerView) {

                // Both refreshes act on the reader's current container at click time, and do
                // nothing when there is none.
                final DebugItem lcItem = addDebugItem(null, "LayoutContainer", null);
                addDebugItem(lcItem, "Hard refresh (with destroy)", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem this2) {
                        LayoutContainer currentContainer = readerView.getCurrentLayoutContainer();
                        if(currentContainer != null) {
                            // Read before unload and destroy, so this same model instance can be
                            // handed back to updateModel before the container goes through
                            // preload, load and start again.
                            Page pageModel = currentContainer.getPageModel();
                            currentContainer.unload(SnapDirectionType.NONE);
                            currentContainer.destroy();
                            currentContainer.updateModel(pageModel);
                            currentContainer.preload(SnapDirectionType.NONE);
                            currentContainer.load();
                            currentContainer.start();
                        }
                    }
                });
                // Lighter refresh: unload, load and start only, without the destroy, updateModel
                // and preload steps of the hard refresh.
                addDebugItem(lcItem, "Soft refresh", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem this2) {
                        LayoutContainer currentContainer = readerView.getCurrentLayoutContainer();
                        if(currentContainer != null) {
                            currentContainer.getPageModel();
                            currentContainer.unload(SnapDirectionType.NONE);
                            currentContainer.load();
                            currentContainer.start();
                        }
                    }
                });
            }
        });
        
        /*****************************************************************************
         * Open animated image test activity.                                        *
         *                                                                           *
         *****************************************************************************/
        registerFactory(new DebugMenuFactory () { @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
            // The inner call creates the AnimatedImage group at the root, and the outer call puts
            // Test Activity under it.
            addDebugItem(addDebugItem(null, "AnimatedImage", null), "Test Activity", new DebugAction() { public void run(final @NonNull DebugItem this2) {
                // Open the last one found.
                LEAnimatedImageDescription description = null;
                // Checks every layout element of the current container and overwrites description
                // on each match, so the last animated image in the list wins.
                for (LayoutElement le : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                    if (le.getLayoutElementDescription() instanceof LEAnimatedImageDescription)
                        description = (LEAnimatedImageDescription) le.getLayoutElementDescription();
                }
                if (description != null) {
                    // The found description travels to the test activity as the EXTRA_DESC extra.
                    Intent i = new Intent(c, AnimatedImageViewTest.class);
                    i.putExtra(AnimatedImageViewTest.EXTRA_DESC, description);
                    c.startActivity(i);
                } else {
                    // Shown when the container holds no animated image element, including when it
                    // holds no elements at all.
                    Toast.makeText(c, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
                }
            }});
        }});
        
        // Memory info
        final DebugItem mem = addDebugItem(null, "Memory", null); {
            // Logs three values from Runtime, all in bytes: the current heap size, the heap
            // ceiling and the free part of the current heap.
            addDebugItem(mem, "Heap usage", new DebugAction () {
                @Override public void run(@NonNull DebugItem this2) {
                    Log.d("DEBUG", "heapSize = " + Runtime.getRuntime().totalMemory());
                    Log.d("DEBUG", "heapMaxSize = " + Runtime.getRuntime().maxMemory());
                    Log.d("DEBUG", "heapFreeSize = " + Runtime.getRuntime().freeMemory());
                }
            });
        }
        
        // Old's bitmap cache.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context c,
                    @Nullable String path, @NonNull AVEDocument document,
                    @NonNull final ReaderView readerView) {
                // Attaches under the Memory group created earlier in initDefaultItems. Because
                // factories run after the fixed items, Memory's children end up in this order:
                // Heap usage, BitmapManager, OldBitmapCache, Fresco, Limit tester, LE Usage.
                final DebugItem bcItem = addDebugItem(mem, "OldBitmapCache", null); {
                    addDebugItem(bcItem, "Dump stats", new DebugAction () { @Override public void run(@NonNull DebugItem this2) {
                        // The cache is looked up from the factory's context on each click, not
                        // once at build time.
                        com.ralvavan.utils.cache.BitmapCache.getInstance(c).dumpStats();
                    }});
                    addDebugItem(bcItem, "Clear cache", new DebugAction () { @Override public void run(@NonNull DebugItem this2) {
                        com.ralvavan.utils.cache.BitmapCache.getInstance(c).clear();
                    }});
                }
            }
        });
        
        // BitmapManager
        final DebugItem bm = addDebugItem(mem, "BitmapManager", null); {
            // BitmapManager entries are added directly because they need no context. Clear bin
            // calls gc on the BitmapBin instance, and the next two entries call the library's
            // static BitmapCache.
            addDebugItem(bm, "Clear bin", new DebugAction () { @Override public void run(@NonNull DebugItem this2) {
                BitmapBin.getInstance().gc();
            }});
            addDebugItem(bm, "Evict all cache", new DebugAction () { @Override public void run(@NonNull DebugItem this2) {
                // Fully qualified to reach the library's BitmapCache rather than the app's class
                // of the same simple name used under OldBitmapCache.
                com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache.gc();
            }});
            addDebugItem(bm, "Log stats", new DebugAction () { @Override public void run(@NonNull DebugItem this2) {
                com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache.dumpStats();
            }});
        }
        
        // Fresco
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
                final DebugItem froItem = addDebugItem(mem, "Fresco", null); {
                    addDebugItem(froItem, "Stats", new DebugAction () {
                        @Override public void run(@NonNull final DebugItem this2) {
                            // Logs the element count and byte size of Fresco's decoded bitmap
                            // memory cache, then of its encoded memory cache.
                            Log.d("FRESCO","Counting mem bitmap " + Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getCount() + " elems, "
                                            + Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getSizeInBytes() + " bytes, ");
                            Log.d("FRESCO", "Encoded counting mem cache " + Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getCount() + " elems, "
                                            + Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getSizeInBytes() + " bytes");
                        }
                    });
                    addDebugItem(froItem, "Clear and GC", new DebugAction () { @Override public void run(@NonNull final DebugItem this2) {
                        // Clears Fresco's memory caches first, then asks the VM to collect so the
                        // released memory can be reclaimed. System.gc is only a request.
                        Fresco.getImagePipeline().clearMemoryCaches();
                        System.gc();
                        Log.d("DEBUG", "Fresco caches cleared.");
                    }});
                }
            }
        });
        
        // Limit
        registerFactory(new DebugMenuFactory() {
            // Blocks kept reachable by this factory, so they stay allocated between clicks until
            // Clear and GC empties the list.
            final List<byte[]> _garbages = new ArrayList<byte[]>();
            @Override
            public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
                final DebugItem lItem = addDebugItem(mem, "Limit tester", null); {
                    addDebugItem(lItem, "Fill with garbages", new DebugAction () { @Override public void run(@NonNull final DebugItem this2) {
                        // Allocates 512 KiB blocks until the VM throws OutOfMemoryError, keeping
                        // every block reachable in _garbages.
                        try { while (true) _garbages.add(new byte[512 * 1024]); }
                        catch (OutOfMemoryError e) {
                            Log.d("DEBUG", "Memory is filled with garbages (can't allocate another 512KiB blocks), freeing 3%.");
                            // Frees about 3% so the app can keep running: the block count is
                            // divided by 100, truncated, then multiplied by 3, and that many
                            // blocks are removed from the front. With 1000 blocks, (int) 10.0 * 3
                            // = 30 are removed. With 50 blocks, (int) 0.5 is 0, so nothing is
                            // freed.
                            for (int i = 0, l = (int) (_garbages.size() / 100f) * 3; i < l; i++) _garbages.remove(0);
                        }
                    }});
                    addDebugItem(lItem, "Clear and GC", new DebugAction () { @Override public void run(@NonNull final DebugItem this2) {
                        // Drops every block and then requests a collection. The log line that
                        // follows does not check that memory was reclaimed.
                        _garbages.clear();
                        System.gc();
                        Log.d("DEBUG", "Garbages should have been cleared :).");
                    }});
                }
            }
        });
        
        // LE Usage
        registerFactory(new DebugMenuFactory () {
            @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
                // Adds up each current layout element's self-reported memory size. Elements
                // reporting 0 get their own log message but still add nothing to the sum.
                addDebugItem(mem, "LE Usage", new DebugAction () { @Override public void run(@NonNull final DebugItem this2) {
                    long sum = 0;
                    for (LayoutElement le : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                        long s = le.getLayoutElementDescription().getStatus().getMemorySize();
                        sum += s;
                        if (s == 0) Log.d("DEBUG", le + "\t\t\treported as 0 size, you liar.");
                        else Log.d("DEBUG", le + "\t\t\t" + s);
                    }
                    // The count printed is every element in the current container, including those
                    // that reported 0.
                    Log.d("DEBUG", "Memory sum: " + sum + " bytes over " + readerView.getCurrentLayoutContainer().getLayoutElements().size() + " LEs.");
                }});
            }
        });
        
        // Show material colors test activity.
        registerFactory(new DebugMenuFactory () { @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
            // Opens the material colour test screen from the factory's context.
            addDebugItem(null, "Colors", new DebugAction() { @Override public void run(@NonNull final DebugItem this2) {
                c.startActivity(new Intent(c, MaterialColorHightlightDebugActivity.class));
            }});
        }});

        // Show webviews
        registerFactory(new DebugMenuFactory () { @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
            addDebugItem(null, "WebViews", new DebugAction() { @Override public void run(@NonNull final DebugItem this2) {
                // Reads descriptions from the current container's page model, not from its live
                // layout elements as the AnimatedImage entry does.
                final List<LayoutElementDescription> LEs = readerView.getCurrentLayoutContainer().getPageModel().getLayoutElements();
                
                // Keep only the web view descriptions and build the adapter right away.
                final List<LEWebViewDescription> webViews = new ArrayList<>();
                // Keeps only web view descriptions, in page order. An empty result gives a spinner
                // with no rows.
                for (LayoutElementDescription le : LEs) if (le instanceof LEWebViewDescription) webViews.add((LEWebViewDescription) le);
                
                // Anonymous Spinner subclass whose instance initializer installs the adapter, so
                // the spinner already has its rows when it is put in the dialog.
                final Spinner selector = new Spinner(c) {{
                    setAdapter(new BaseAdapter() {
                        @Override public int getCount() { return webViews.size(); }
                        @Override public Object getItem(int i) { return webViews.get(i); }
                        // Ids are only as distinct as the descriptions' hash codes.
                        @Override public long getItemId(int i) { return getItem(i).hashCode(); }
                        @Override public View getView(int position, View view, ViewGroup group) {
                            // Reuses a recycled row when given one; otherwise creates a plain
                            // TextView. Either way the row is labelled with the description's
                            // toString.
                            TextView v = (TextView) view;
                            if (v == null) v = new TextView(c);
                            v.setText(getItem(position).toString());
                            return v;
                        }
                    });
                }};
                
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle("Select webview");
                builder.setView(selector);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // Null when the spinner has no rows, in which case OK closes the dialog
                    // without opening anything.
                    final LEWebViewDescription selected = (LEWebViewDescription) selector.getSelectedItem();
                    if (selected == null) return;
                    Intent intent = new Intent(c, com.ralvavan.utils.debug.PureWebViewActivity.class);
                    String url = selected.getFileSource().getAbsoluteFilePath();
                    if (selected.getFileSource().getType() == Constants.FileSourceType.File || selected.getFileSource().getType() == Constants.FileSourceType.Folder) url = "file://" + url;
                    intent.putExtra("extra_url", url);
                    c.startActivity(intent);
                }});
                // Cancel only dismisses the dialog.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel();  }});
                builder.show();
            }});
        }});

        // Browse locations (anchors / scenes / elements)
        registerFactory(new DebugMenuFactory () { @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull final AVEDocument document, @NonNull final ReaderView readerView) {
            // Each entry builds a list of locations, stores it with the document and reader view
            // in ReaderLocationsListActivity's static fields, then starts that activity. The
            // Intent carries none of this data, so the fields must be set before startActivity.
            final DebugItem locationItem = addDebugItem(null, "Locations", null); {
                addDebugItem(locationItem, "Anchors", new DebugAction() { @Override public void run(@NonNull final DebugItem this2) {
                    List<ReaderLocation> anchors = new ArrayList<ReaderLocation>();
                    // One AnchorLocation per anchor id, in the key order of the document's anchor
                    // map.
                    for (String id : document.getAnchors().keySet()) anchors.add(new AnchorLocation(id));
                    ReaderLocationsListActivity.sLocations = anchors;
                    ReaderLocationsListActivity.sDocument = document;
                    ReaderLocationsListActivity.sReaderView = readerView;
                    c.startActivity(new Intent(c, ReaderLocationsListActivity.class));
                }});
                addDebugItem(locationItem, "Scenes", new DebugAction() { @Override public void run(@NonNull final DebugItem this2) {
                    List<ReaderLocation> scenes = new ArrayList<ReaderLocation>();
                    // One SceneLocation per scene id, in the key order of the document's scene
                    // map.
                    for (String id : document.getScenes().keySet()) scenes.add(new SceneLocation(id));
                    ReaderLocationsListActivity.sLocations = scenes;
                    ReaderLocationsListActivity.sDocument = document;
                    ReaderLocationsListActivity.sReaderView = readerView;
                    c.startActivity(new Intent(c, ReaderLocationsListActivity.class));
                }});
                addDebugItem(locationItem, "Elements", new DebugAction() { @Override public void run(@NonNull final DebugItem this2) {
                    List<ReaderLocation> elements = new ArrayList<ReaderLocation>();
                    // Walks every page of every article in order, loading each page through
                    // getPage with the context, and records an ElementLocation for every layout
                    // element id. Repeated ids give repeated entries.
                    for (Article a : document.getArticles()) {
                        final int nbPages = a.getNbrTotalPages();
                        for (int p = 0; p < nbPages; p++) {
                            final Page page = a.getPage(c, p);
                            for (LayoutElementDescription ld : page.getLayoutElements()) elements.add(new ElementLocation(ld.getID()));
                        }
                    }
                    ReaderLocationsListActivity.sLocations = elements;
                    ReaderLocationsListActivity.sDocument = document;
                    ReaderLocationsListActivity.sReaderView = readerView;
                    c.startActivity(new Intent(c, ReaderLocationsListActivity.class));
                }});
            }
        }});
        
        /*****************************************************************************
         * GUI model editors.                                                        *
         *                                                                           *
         *****************************************************************************/
        registerFactory(new DebugMenuFactory () {
            @Override
            public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
                // Each editor entry gives ModelEditor an object to edit and a refresher to run
                // after edits. The bar entries cast the context to ReaderActivity, which throws
                // ClassCastException for any other context.
                final DebugItem glasspaneEditors = addDebugItem(null, "GUI model editors (glasspane only)", null); {
                    // Points ModelEditor at the glasspane's menu bar description and sets a
                    // refresher that invalidates the glasspane, then opens the editor.
                    addDebugItem(glasspaneEditors, "Menu bar", new DebugAction() { public void run(final @NonNull DebugItem this2) {
                        ((ModelEditor) null).sRef = ((ReaderActivity) c).getGlasspane()._menuBarDescription;
                        ((ModelEditor) null).sRefresher = new Runnable() { @Override public void run() { ((ReaderActivity) c).invalidateGlasspane(); }};
                        c.startActivity(new Intent(c, ModelEditor.class));
                    }});
                    // Same as the menu bar entry, but for the browse bar description.
                    addDebugItem(glasspaneEditors, "Browse bar", new DebugAction() { public void run(final @NonNull DebugItem this2) {
                        ((ModelEditor) null).sRef = ((ReaderActivity) c).getGlasspane()._browseBarDescription;
                        ((ModelEditor) null).sRefresher = new Runnable() { @Override public void run() { ((ReaderActivity) c).invalidateGlasspane(); }};
                        c.startActivity(new Intent(c, ModelEditor.class));
                    }});
                    addDebugItem(glasspaneEditors, "LE in current layout container", new DebugAction() { public void run(final @NonNull DebugItem this2) {
                        // The container is captured when the entry is clicked, so the refresher
                        // later rebuilds this same container even if the reader has since moved to
                        // another.
                        final LayoutContainer lc = readerView.getCurrentLayoutContainer();
                        final List<LayoutElementDescription> LEs = lc.getPageModel().getLayoutElements();
                        // Lists every layout element description of the captured container's page,
                        // each labelled by its toString.
                        final Spinner selector = new Spinner(c) {{
                            setAdapter(new BaseAdapter() {
                                @Override public int getCount() { return LEs.size(); }
                                @Override public Object getItem(int i) { return LEs.get(i); }
                                @Override public long getItemId(int i) { return getItem(i).hashCode(); }
                                @Override public View getView(int position, View view, ViewGroup group) {
                                    TextView v = (TextView) view;
                                    if (v == null) v = new TextView(c);
                                    v.setText(getItem(position).toString());
                                    return v;
                                }
                            });
                        }};
                        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        builder.setTitle("Select layout element");
                        builder.setView(selector);
                        // The chosen description becomes the edited object. The refresher performs
                        // the same hard refresh as the LayoutContainer entry, on the captured
                        // container.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialogInterface, int i) {
                            ((ModelEditor) null).sRef = selector.getSelectedItem();
                            ((ModelEditor) null).sRefresher = new Runnable() { @Override public void run() {
                                if(lc != null) {
                                    // Read before destroy so the same instance can be given back
                                    // to updateModel.
                                    Page pageModel = lc.getPageModel();
                                    lc.unload(SnapDirectionType.NONE);
                                    lc.destroy();
                                    lc.updateModel(pageModel);
                                    lc.preload(SnapDirectionType.NONE);
                                    lc.load();
                                    lc.start();
                                }
                            }};
                            c.startActivity(new Intent(c, ModelEditor.class));
                        }});
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }});
                        builder.show();
                    }});
                }
            }
        });

        // Created directly so the factory below can capture it. Its children are added later, when
        // the factories run.
        final DebugItem modes = addDebugItem(null, "Debug modes", null);
        registerFactory(new DebugMenuFactory () { @Override public void buildDebugItem(@NonNull final Context c, @Nullable String path, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
            // Each label shows the flag's value at build time. A click flips the shared flag in
            // ReaderEngineConstants and rewrites both _text and the shown row.
            addDebugItem(modes, "Guided reading : " + ReaderEngineConstants.DEBUG_GUIDED_READING, new DebugAction () {
                private final String log = "Guided reading : ";
                public void run(final DebugItem this2) {
                    // The flags are static, so a change applies engine-wide and survives a rebuild
                    // of this menu, whose labels then show the new value.
                    ReaderEngineConstants.DEBUG_GUIDED_READING = !ReaderEngineConstants.DEBUG_GUIDED_READING;
                    this2._text = log + ReaderEngineConstants.DEBUG_GUIDED_READING;
                    ((TextView) this2._view).setText(log + ReaderEngineConstants.DEBUG_GUIDED_READING);
                    final LayoutContainer cl = readerView.getCurrentLayoutContainer();
                    // Invalidates the current container so the new mode is drawn. Nothing happens
                    // when there is no current container.
                    if (cl != null) cl.invalidate();
                }});
            addDebugItem(modes, "Mask : " + ReaderEngineConstants.DEBUG_MASK, new DebugAction () {
                private final String log = "Mask : ";
                public void run(final DebugItem this2) {
                    ReaderEngineConstants.DEBUG_MASK = !ReaderEngineConstants.DEBUG_MASK;
                    this2._text = log + ReaderEngineConstants.DEBUG_MASK;
                    ((TextView) this2._view).setText(log + ReaderEngineConstants.DEBUG_MASK);
                    final LayoutContainer cl = readerView.getCurrentLayoutContainer();
                    if (cl != null) cl.invalidate();
                }});
            addDebugItem(modes, "Enrichments info : " + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO, new DebugAction () {
                private final String log = "Enrichment's info : ";
                public void run(final DebugItem this2) {
                    ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO = !ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO;
                    this2._text = log + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO;
                    ((TextView) this2._view).setText(log + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO);
                    // Unlike the two modes above, this one asks the reader view to hard refresh
                    // its containers.
                    readerView.hardRefreshContainers();
                }});
            addDebugItem(modes, "Log actions : " + ReaderEngineConstants.DEBUG_ACTIONS, new DebugAction () {
                private final String log = "Log actions : ";
                public void run(final DebugItem this2) {
                    // Only the flag and the label change here; no container is refreshed.
                    ReaderEngineConstants.DEBUG_ACTIONS = !ReaderEngineConstants.DEBUG_ACTIONS;
                    this2._text = log + ReaderEngineConstants.DEBUG_ACTIONS;
                    ((TextView) this2._view).setText(log + ReaderEngineConstants.DEBUG_ACTIONS);
                }});
        }});
    }
    
    /**
     * Tree adapter over DebugItem lists. Each nesting level gets its own adapter instance, and all
     * of them share one text colour.
     */
    static public class DebugTreeAdapter extends BaseTreeAdapter<DebugItem> {
        int _textColor;
        
        public DebugTreeAdapter(final Context context, final List<DebugItem> data, final int level, final int textColor) {
            super(context, data, level);
            _textColor = textColor;
        }

        @Override public BaseTreeAdapter<DebugItem> abstractGetChildAdapter(int position, int level) {
            // The child adapter for the item at this position covers that item's _children. It
            // takes the level passed in by the base adapter and keeps this adapter's text colour.
            return new DebugTreeAdapter(_context, _boundItems.get(position)._children, level, _textColor);
        }

        @Override public View abstractGetView(final int level,
                final int position, View view,
                final ViewGroup parentView) {
            // Rows are created lazily. A recycled view keeps its size and colour, so only its text
            // is set again.
            final DebugItem ditem = _boundItems.get(position);
            
            if (view == null) {
                TextView textView = new TextView(_context);
                textView.setTextSize(25f);
                textView.setTextColor(_textColor);
                view = textView;
            }
            // Stores the row on the item so actions can relabel it. With recycling, the item bound
            // to a view most recently owns it.
            ditem._view = view;
            ((TextView) view).setText(ditem._text);
            
            return view;
        }
    }
    
    /**
     * Sliding panel whose content is an AnimatedTreeListView fed by the static sAdapter.
     */
    public static class DebugView extends SlidingView {
		protected AnimatedTreeListView _listView;
        /**
         * Assigned by initAdapter, and must be assigned before a DebugView is constructed, because
         * the constructor reads it once.
         */
        protected static ITreeAdapter sAdapter;
        
        public DebugView(final Context c) {
            super(c);
            setContentView(_listView = new AnimatedTreeListView(getContext()) {{
                setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override public void onItemClick(final AdapterView<?> adapterView, final View clickedView, final int i, final long id) {
                	// Looks up the item at the clicked position in the list's adapter. Items with
                	// no action, such as group entries, are ignored here.
                	final DebugItem thisItem = (DebugItem) DebugView.this._listView.getAdapter().getItem(i);
                	final DebugAction menu = (thisItem != null) ? thisItem._action : null;
                    if (menu != null) menu.run(thisItem);
                }});
                setTreeAdapter(sAdapter);
            }});
        }
        
        /**
         * Rebuilds the whole menu in four steps: both static lists are emptied, the fixed items
         * and factories are re-added, each factory runs in registration order with the given
         * context, document and reader view, and a new root adapter is built with the given text
         * colour.
         */
        public static void initAdapter(final Context c, final String path, final AVEDocument document, final ReaderView readerView, final int textColor) {
            // Build the menu
            DebugBar.sItems.clear();
            // Emptied before initDefaultItems registers the factories again. Without this, each
            // rebuild would also run the earlier factories and duplicate their entries.
            DebugBar.sFactories.clear();
            DebugBar.initDefaultItems();
            for (DebugMenuFactory fac : DebugBar.sFactories) fac.buildDebugItem(c, path, document, readerView);
            
            // Generate the tree adapter.
            sAdapter = new DebugTreeAdapter(c, sItems, 0, textColor);
        }
        
    }
    
    /**
     * The panel view is not created here but on the first initView call.
     */
    public DebugBar(@NonNull Glasspane pane) {
        super(pane, 5, 0);
    }
    
	@Override
	@NonNull
	public View initView(@NonNull Context context, @Nullable String path, @NonNull AVEDocument document, List<Reader> readers, @NonNull ReaderView readerView) {
		// Built only once. Later calls return the cached view, so the menu keeps the document,
		// reader view and text colour of the first call.
		if (_view == null) {
			final Glasspane glasspane = getGlasspane();
			// The adapter must exist before the DebugView constructor reads it.
			DebugView.initAdapter(context, path, document, readerView, glasspane.getReaderTheme().getTextPrimaryColor());
			_view = new DebugView(context);
			// Fills the whole glasspane in the content position.
			_view.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
            // Minimum width of the sliding content, taken from the glasspane's panel size setting.
            _view.setContentViewMinimumWidth(glasspane.getMinSlidingPanelSize());
		}
		
		return _view;
	}
	
	@Override
	@NonNull
	public View getView() {
    	return _view;
	}
	
	@Override
	public void onFadeOut(boolean animation) {
		// Closes the panel with the one-argument setState; the animation flag is not forwarded.
		this._view.setState(false);
	}
	
	@Override
	public void setFeatureState(boolean visible, boolean animated, Object resultListener) {
		// The base state is updated first, then the panel is opened or closed with the same
		// animation choice. resultListener goes only to the base class.
		super.setFeatureState(visible, animated, resultListener);
		_view.setState(visible, animated);
	}
	
	@Override
	public boolean getBarState() {
		// Uses the view's isShown, which is true only when the panel and all of its ancestors are
		// visible.
		return _view.isShown();
	}
	
	@Override
	public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
		// The background colour is set first, then the theme applies its own styling to the same
		// content view.
		_view.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
		theme.apply(_view.getContentView());
	}
}
