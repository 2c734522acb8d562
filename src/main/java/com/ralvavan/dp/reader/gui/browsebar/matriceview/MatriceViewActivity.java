/*
 * Shows every page of every article of a document in a scrolling grid and returns the tapped grid
 * position to the caller. onCreate reads the page index to highlight and the right-to-left flag
 * from the intent. It reads the document and an optional view description from
 * ActivityExtraReference, sets the static cell size from the device type, and then calls buildUI,
 * update and setPosition in that order. Grid cells are MatricePageGridItem or
 * MatricePageGridItemForTablet, and each receives a PageView from the shared list.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class MatriceViewActivity
        extends Activity
        implements AdapterView.OnItemClickListener
{
    /**
     * Both keys are "ArticleID": on input the extra holds a page index string, on output the
     * result extra holds the int grid position.
     */
    public static final String INTENT_EXTRA_ARTICLE_INDEX = "ArticleID";
    public static final String PARAM_ARTICLE_INDEX = "ArticleID";
    public final static String PARAM_RIGHT_TO_LEFT = "rightToLeft";
    /**
     * Stays -1 until onCreate sets it; buildUI and every grid cell read it, so it must be set
     * before either runs.
     */
    public static int WIDTH_GRID_ITEM = -1;

    private GridView _productsGridView;

    private String _selectedArticleID;

    private AFGenAdapter<PageView> _adapterPages;
    private List<PageView> _dataPages;
    private AVEDocument _aveDocument;
    private Class<?> _classItem;
    private SpreadScreenViewDescription _desc;
    private boolean _isRightToLeft = false;

    /**
     * Return the default {@link SpreadScreenViewDescription}
     * 
     * @param context
     *            The context used to load the background
     * @return the {@link SpreadScreenViewDescription}
     */
    public static SpreadScreenViewDescription createDefaultDescription(Context context)
    {
        // Default value
        SpreadScreenViewDescription desc = new SpreadScreenViewDescription();
        desc.setBackground(context.getResources().getDrawable(R.drawable.afdpreader_matrice_view_bg));
        // Repeat the drawable to avoid stretching
        ((BitmapDrawable) desc.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retrieve the intent to get the article ID
        Intent intent = getIntent();
        if (intent != null)
        {
            // Retrieve the article ID
            if (intent.getExtras() != null)
            {
                // Without extras the selected index stays null, and setPosition then highlights
                // nothing and selects the first item.
                _selectedArticleID = intent.getExtras().getString(INTENT_EXTRA_ARTICLE_INDEX);
                _isRightToLeft = intent.getExtras().getBoolean(PARAM_RIGHT_TO_LEFT);
            }
        }

        // Retrieve the document and the desc
        Object[] tabExtra = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
        // Index 0 must hold the document and index 1 the description, which may be null and then
        // falls back to createDefaultDescription.
        if (tabExtra == null)
        {
            Log.e("MatriceViewActivity", "ActivityExtraReference.getExtras returned null," + " you should pass some extras before calling that activity.");
            finish();
            return;
        }

        // Retrieve extras
        _aveDocument = (AVEDocument) tabExtra[0];
        _desc = (SpreadScreenViewDescription) tabExtra[1];
        if (_desc == null)
        {
            _desc = createDefaultDescription(this);
        }
        // Phones get 160-dip cells built by MatricePageGridItem; other devices get 220-dip cells
        // built by the tablet subclass.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE)
        {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(160);
            _classItem = MatricePageGridItem.class;
        }
        else
        {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(220);
            _classItem = MatricePageGridItemForTablet.class;
        }

        // Build the UI
        buildUI();

        // Load the pages
        update();

        // Set the position on the selected article
        setPosition(_selectedArticleID);
    }

    /**
     * Build default UI
     */
    protected void buildUI()
    {
        // Creation of the grid view where all pages will be displayed
        _productsGridView = new GridView(this);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _productsGridView.setLayoutParams(gridParams);
        AQViewUtils.setBackgroundDrawable(_productsGridView, _desc.getBackground());
        _productsGridView.setFastScrollEnabled(true);
        // A zero cache color hint and a transparent selector let the tiled background and each
        // cell's own state background show through.
        _productsGridView.setCacheColorHint(0);
        _productsGridView.setSelector(android.R.color.transparent);
        _productsGridView.setOnItemClickListener(this);
        _productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(WIDTH_GRID_ITEM);
        // With AUTO_FIT and STRETCH_COLUMN_WIDTH, the column count is the number of
        // WIDTH_GRID_ITEM columns that fit, and the leftover space widens them.
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The whole grid is mirrored for right-to-left reading; each cell mirrors itself again in
        // updateModel so its content reads normally.
        if (_isRightToLeft)
            _productsGridView.setRotationY(180.0f);

        // Create the data / adapter / grid
        _dataPages = new ArrayList<PageView>();
        // The adapter shares _dataPages, so update only has to fill this list and notify.
        _adapterPages = new AFGenAdapter<PageView>(this, _dataPages, _classItem);
        _productsGridView.setAdapter(_adapterPages);

        setContentView(_productsGridView);
    }
    
    /**
     * Load all pages of the document into the grid
     */
    public void update()
    {
        // Pages are gathered in article order, then page order within each article's layout, and
        // that order fixes the grid positions returned by onItemClick.
        List<PageView> newPages = new ArrayList<PageView>();
        if (_aveDocument != null)
        {
            // Every article uses the same layout, the one the document picks as best for this
            // activity.
            LayoutDescription layoutDescription = _aveDocument.getBestLayout(this);

            // Retrieve all article
            for (Article article : _aveDocument.getArticles())
            {
                // Retrieve all pages
                for (Page page : article.getLayout(layoutDescription).getPages())
                {
                    PageView pageView = new PageView(_aveDocument, page, _desc, _isRightToLeft);
                    newPages.add(pageView);
                }
            }
            // Appends rather than replaces, so each further call adds all pages again; with no
            // document, nothing is added and the adapter is not notified.
            _dataPages.addAll(newPages);
            // Update the adapter
            _adapterPages.notifyDataSetChanged();
        }
    }
    
    
    /**
     * Set the current position
     * 
     * @param index
     *            The index of the page to select
     */
    public void setPosition(String index)
    {
    	// Visible cells compare their page index with this static value when the adapter rebinds
    	// them.
    	MatricePageGridItem.SELECTED_ITEM = index;
    	_adapterPages.notifyDataSetChanged();
    	
    	// Loop into the data to retrieve the index of the current article
        if (_dataPages.size() > 0)
        {
            // Linear search for the first page whose index equals the argument; the loop stops
            // with the counter on that page.
            int indexToSelect = 0;
            for (PageView pageView : _dataPages)
            {
                if (pageView._page.getIndex().equals(index))
                {
                    break;
                }
                indexToSelect++;
            }
            
           // Scrolls the grid so that the chosen position is shown.
           _productsGridView.setSelection(indexToSelect);
        }
    }
    

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Intent intent = new Intent();
        // The result carries the grid position, which indexes the flat page list built by update.
        intent.putExtra(MatriceViewActivity.PARAM_ARTICLE_INDEX, position);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
        // Called after finish so that the closing screen fades out with no entry animation;
        // onBackPressed does the same.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Per-cell data handed to the grid cells through the adapter; each one holds the shared
     * document, description and reading direction together with its own page.
     */
    class PageView
    {
        public AVEDocument _doc;
        public Page _page;
        public SpreadScreenViewDescription _viewDesc;
        public boolean _isRightToLeft;

        public PageView(AVEDocument doc, Page page, SpreadScreenViewDescription viewDesc,boolean isRightToLeft)
        {
            _doc = doc;
            _page = page;
            _viewDesc = viewDesc;
            _isRightToLeft = isRightToLeft;
        }
    }
}
